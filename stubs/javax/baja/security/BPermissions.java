// Stand-in for the Niagara host API (javax.baja.security): plain, single-VM, called members only.
package javax.baja.security;

import javax.baja.sys.BSimple;

/** Permissions: operator and admin read, write and invoke, encoded "rwiRWI". */
public final class BPermissions extends BSimple
{
  public static final BPermissions all = make("rwiRWI");

  public static BPermissions make(String s) { return new BPermissions(s); }

  private BPermissions(String s) { this.s = s; }

  public boolean hasOperatorRead() { return s.indexOf('r') >= 0; }

  public boolean hasOperatorWrite() { return s.indexOf('w') >= 0; }

  public boolean hasAdminWrite() { return s.indexOf('W') >= 0; }

  private final String s;
}
