// Stand-in for the Niagara host API (javax.baja.sys): plain, single-VM, called members only.
package javax.baja.sys;

/** Wraps a checked exception thrown by an action's do-method. */
public class ActionInvokeException extends RuntimeException
{
  public ActionInvokeException(Throwable cause) { super(cause); }

  public ActionInvokeException(String msg) { super(msg); }
}
