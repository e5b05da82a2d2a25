// Stand-in for the Niagara host API (javax.baja.security): plain, single-VM, called members only.
package javax.baja.security;

import javax.baja.sys.BSimple;

/** Permissions; the stand-in has no users, so everything is granted. */
public final class BPermissions extends BSimple
{
  public static final BPermissions all = new BPermissions();

  private BPermissions() {}

  public boolean hasOperatorRead() { return true; }
}
