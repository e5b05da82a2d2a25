// Stand-in for the Niagara host API (javax.baja.util): plain, single-VM, called members only.
package javax.baja.util;

import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Where a component's glyph sits on a wire sheet: x, y, width and the hidden state (0 = shown). */
public final class BWsAnnotation extends BSimple
{
  public static final BWsAnnotation DEFAULT = new BWsAnnotation(0, 0, 8, 0);
  public static final Type TYPE = Sys.loadType(BWsAnnotation.class);

  public static BWsAnnotation make(int x, int y, int width, int hidden) { return new BWsAnnotation(x, y, width, hidden); }

  /** The first annotation with the position and size of the second. */
  public static BWsAnnotation merge(BWsAnnotation a, BWsAnnotation b) { return b == null ? a : make(b.x, b.y, b.width, a == null ? b.hidden : a.hidden); }

  private BWsAnnotation(int x, int y, int width, int hidden) { this.x = x; this.y = y; this.width = width; this.hidden = hidden; }

  @Override
  public boolean equals(Object o) { return o instanceof BWsAnnotation && o.toString().equals(toString()); }

  @Override
  public int hashCode() { return toString().hashCode(); }

  @Override
  public Type getType() { return TYPE; }

  @Override
  public String toString(Context cx) { return x + "," + y + "," + width + (hidden != 0 ? "," + hidden : ""); }

  private final int x, y, width, hidden;
}
