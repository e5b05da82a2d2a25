// Stand-in for the Niagara host API (javax.baja.data): plain, single-VM, called members only.
package javax.baja.data;

import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The value of a marker tag (a tag without value). */
public final class BMarker extends BSimple implements BIDataValue
{
  public static final BMarker MARKER = new BMarker();
  public static final BMarker DEFAULT = MARKER;
  public static final Type TYPE = Sys.loadType(BMarker.class);

  private BMarker() {}

  @Override
  public Type getType() { return TYPE; }

  @Override
  public String toString(Context cx) { return "M"; }
}
