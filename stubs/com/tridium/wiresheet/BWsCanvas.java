// Stand-in for the Niagara host API (com.tridium.wiresheet): plain, single-VM, called members only.
package com.tridium.wiresheet;

import com.tridium.workbench.transfer.TransferUtil;
import javax.baja.sys.BComponent;
import javax.baja.ui.BWidget;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.transfer.BTransferWidget;
import javax.baja.ui.transfer.Clipboard;
import javax.baja.ui.transfer.TransferContext;
import javax.baja.ui.transfer.TransferEnvelope;

/** The canvas of a wire sheet: a glyph per child component of the component shown; paste goes there. */
public class BWsCanvas extends BWidget implements BTransferWidget
{
  public BWsCanvas(BComponent shown)
  {
    this.shown = shown;
    root.componentLayer = new Glyph();
    for (BComponent c : shown.getChildComponents()) root.componentLayer.kids.add(new StdComponentGlyph(c));
  }

  public Glyph getRootGlyph() { return root; }

  @Override
  public CommandArtifact doPaste() throws Exception
  {
    TransferEnvelope e = Clipboard.getDefault().getContents();
    return e == null ? null : TransferUtil.insert(this, new TransferContext(this, 0x10, e), shown, null);
  }

  private final BComponent shown;
  private final Glyph root = new Glyph();
}
