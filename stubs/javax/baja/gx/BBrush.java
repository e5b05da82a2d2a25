// Stand-in for the Niagara host API (javax.baja.gx): plain, single-VM, called members only.
package javax.baja.gx;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;

/** A paint: here only a solid colour. */
public final class BBrush extends BObject
{
  public static BBrush makeSolid(BColor c) { return new BBrush(c); }

  private BBrush(BColor c) { this.color = c; }

  @Override
  public boolean equals(Object o) { return o instanceof BBrush && ((BBrush) o).color.equals(color); }

  @Override
  public int hashCode() { return color.hashCode(); }

  @Override
  public String toString(Context cx) { return color.toString(cx); }

  private final BColor color;
}
