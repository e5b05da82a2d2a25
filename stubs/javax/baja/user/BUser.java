// Stand-in for the Niagara host API (javax.baja.user): plain, single-VM, called members only.
package javax.baja.user;

import javax.baja.security.BPermissions;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A station user; here one set of permissions holds on every component. */
public class BUser extends BComponent
{
  public static final Type TYPE = Sys.loadType(BUser.class);

  @Override
  public Type getType() { return TYPE; }

  public void setPermissions(BPermissions permissions) { this.permissions = permissions; }

  /**
   * The component is ignored, and every component gets the same permissions (all unless set),
   * whereas the host works them out for each component.
   */
  public BPermissions getPermissionsFor(BComponent component) { return permissions; }

  private BPermissions permissions = BPermissions.all;
}
