// Stand-in for the Niagara host API (javax.baja.workbench): plain, single-VM, called members only.
package javax.baja.workbench;

/** An editor's input cannot be saved (the user is asked again). */
public class CannotSaveException extends Exception
{
  public CannotSaveException(String msg) { super(msg); }
}
