// Stand-in for the Niagara host API (javax.baja.gx): plain, single-VM, called members only.
package javax.baja.gx;

import javax.baja.sys.BObject;

/** A font; text width is estimated from the character count (nothing is rendered). */
public final class BFont extends BObject
{
  public static final BFont DEFAULT = new BFont(12);

  private BFont(double size) { this.size = size; }

  /**
   * This is only an estimate of length times size times 0.6, unlike Niagara, which measures real
   * font metrics.
   */
  public double width(String s) { return s == null ? 0 : s.length() * size * 0.6; }

  private final double size;
}
