// Stand-in for the Niagara host API (javax.baja.ui.commands): plain, single-VM, called members only.
package javax.baja.ui.commands;

import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.transfer.BTransferWidget;
import javax.baja.ui.util.UiLexicon;

/** Paste: the owner pastes the clipboard into what it shows. */
public class PasteCommand extends Command
{
  public PasteCommand(BTransferWidget owner) { super((BWidget) owner, UiLexicon.bajaui(), "commands.paste"); }

  @Override
  public CommandArtifact doInvoke() throws Exception { return ((BTransferWidget) getOwner()).doPaste(); }
}
