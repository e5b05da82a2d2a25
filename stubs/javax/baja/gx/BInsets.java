// Stand-in for the Niagara host API (javax.baja.gx): plain, single-VM, called members only.
package javax.baja.gx;

import javax.baja.sys.BObject;

/** Margins: top, right, bottom, left. */
public final class BInsets extends BObject
{
  public static BInsets make(double all) { return make(all, all, all, all); }

  public static BInsets make(double top, double right, double bottom, double left) { return new BInsets(top, right, bottom, left); }

  private BInsets(double t, double r, double b, double l) { top = t; right = r; bottom = b; left = l; }

  public final double top, right, bottom, left;
}
