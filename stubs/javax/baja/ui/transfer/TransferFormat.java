// Stand-in for the Niagara host API (javax.baja.ui.transfer): plain, single-VM, called members only.
package javax.baja.ui.transfer;

/** A flavour of transferred data. */
public final class TransferFormat
{
  public static final TransferFormat mark = new TransferFormat("mark");
  public static final TransferFormat string = new TransferFormat("string");

  private TransferFormat(String name) { this.name = name; }

  @Override
  public String toString() { return name; }

  private final String name;
}
