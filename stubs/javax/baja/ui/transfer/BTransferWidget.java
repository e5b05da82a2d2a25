// Stand-in for the Niagara host API (javax.baja.ui.transfer): plain, single-VM, called members only.
package javax.baja.ui.transfer;

import javax.baja.ui.CommandArtifact;

/** A widget that takes part in copy and paste. */
public interface BTransferWidget
{
  /** Pastes the clipboard into what this widget shows. */
  CommandArtifact doPaste() throws Exception;
}
