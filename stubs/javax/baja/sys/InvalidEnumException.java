// Stand-in for the Niagara host API (javax.baja.sys): plain, single-VM, called members only.
package javax.baja.sys;

public class InvalidEnumException extends RuntimeException
{
  public InvalidEnumException(String msg) { super(msg); }
}
