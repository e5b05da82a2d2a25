// Stand-in for the Niagara host API (javax.baja.security): plain, single-VM, called members only.
package javax.baja.security;

/** Thrown when the user of a call lacks the permissions it needs. */
public class PermissionException extends SecurityException
{
  public PermissionException(String msg) { super(msg); }
}
