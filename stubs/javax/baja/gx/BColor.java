// Stand-in for the Niagara host API (javax.baja.gx): plain, single-VM, called members only.
package javax.baja.gx;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;

/** An RGB colour. */
public final class BColor extends BObject
{
  public static final BColor white = make(255, 255, 255);
  public static final BColor black = make(0, 0, 0);
  public static final BColor dimGray = make(105, 105, 105);
  public static final BColor red = make(255, 0, 0);
  public static final BColor orange = make(255, 165, 0);

  public static BColor make(int r, int g, int b) { return new BColor(r, g, b); }

  private BColor(int r, int g, int b) { this.r = r; this.g = g; this.b = b; }

  public BBrush toBrush() { return BBrush.makeSolid(this); }

  @Override
  public boolean equals(Object o) { return o instanceof BColor && o.toString().equals(toString()); }

  @Override
  public int hashCode() { return (r << 16) | (g << 8) | b; }

  @Override
  public String toString(Context cx) { return String.format("#%02x%02x%02x", r, g, b); }

  private final int r, g, b;
}
