// Stand-in for the Niagara host API (javax.baja.ui.enums): plain, single-VM, called members only.
package javax.baja.ui.enums;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;

/** The horizontal alignment (layout only). */
public final class BHalign extends BObject
{
  public static final BHalign left = new BHalign("left");
  public static final BHalign center = new BHalign("center");
  public static final BHalign right = new BHalign("right");

  private BHalign(String tag) { this.tag = tag; }

  @Override
  public String toString(Context cx) { return tag; }

  private final String tag;
}
