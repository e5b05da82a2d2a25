// Stand-in for the Niagara host API (javax.baja.gx): plain, single-VM, called members only.
package javax.baja.gx;

import javax.baja.sys.BObject;

/** A width and height. */
public final class BSize extends BObject
{
  public static BSize make(double w, double h) { return new BSize(w, h); }

  private BSize(double w, double h) { width = w; height = h; }

  public final double width, height;
}
