// Stand-in for the Niagara host API (javax.baja.ui.transfer): plain, single-VM, called members only.
package javax.baja.ui.transfer;

/** The one clipboard of this VM. */
public final class Clipboard
{
  public static Clipboard getDefault() { return DEFAULT; }

  public TransferEnvelope getContents() { return contents; }

  public void setContents(TransferEnvelope e) { contents = e; }

  private volatile TransferEnvelope contents;
  private static final Clipboard DEFAULT = new Clipboard();
}
