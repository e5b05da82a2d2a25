// Stand-in for the Niagara host API (javax.baja.gx): plain, single-VM, called members only.
package javax.baja.gx;

import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;

/** An image known by its ord text; nothing is loaded or painted. */
public final class BImage extends BObject
{
  public static BImage make(String ord) { return new BImage(ord); }

  public static BImage make(BIcon icon) { return new BImage(String.valueOf(icon)); }

  private BImage(String ord) { this.ord = ord; }

  @Override
  public boolean equals(Object o) { return o instanceof BImage && ((BImage) o).ord.equals(ord); }

  @Override
  public int hashCode() { return ord.hashCode(); }

  @Override
  public String toString(Context cx) { return ord; }

  private final String ord;
}
