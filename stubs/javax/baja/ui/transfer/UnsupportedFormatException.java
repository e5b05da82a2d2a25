// Stand-in for the Niagara host API (javax.baja.ui.transfer): plain, single-VM, called members only.
package javax.baja.ui.transfer;

/** Data asked for in a flavour the envelope does not hold. */
public class UnsupportedFormatException extends RuntimeException
{
  public UnsupportedFormatException(String msg) { super(msg); }
}
