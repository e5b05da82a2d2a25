// Stand-in for the Niagara host API (javax.baja.workbench.nav.tree): plain, single-VM, called members only.
package javax.baja.workbench.nav.tree;

import com.tridium.workbench.transfer.TransferUtil;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.ui.BWidget;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.transfer.BTransferWidget;
import javax.baja.ui.transfer.Clipboard;
import javax.baja.ui.transfer.TransferContext;
import javax.baja.ui.transfer.TransferEnvelope;

/** The navigation tree; paste goes into the selected component. */
public class BNavTree extends BWidget implements BTransferWidget
{
  public BObject getSelectedObject() { return selected; }

  /** Stand-in plumbing: the user selects a node. */
  public void setSelectedObject(BObject o) { selected = o; }

  @Override
  public CommandArtifact doPaste() throws Exception
  {
    TransferEnvelope e = Clipboard.getDefault().getContents();
    return e == null || !(selected instanceof BComponent) ? null : TransferUtil.insert(this, new TransferContext(this, 0x10, e), (BComponent) selected, null);
  }

  private volatile BObject selected;
}
