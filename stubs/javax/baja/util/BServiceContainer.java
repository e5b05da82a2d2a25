// Stand-in for the Niagara host API (javax.baja.util): plain, single-VM, called members only.
package javax.baja.util;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The station's "Services" folder. */
public class BServiceContainer extends BComponent
{
  public static final Type TYPE = Sys.loadType(BServiceContainer.class);

  @Override
  public Type getType() { return TYPE; }
}
