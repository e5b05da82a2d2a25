// Stand-in for the Niagara host API (javax.baja.ui.enums): plain, single-VM, called members only.
package javax.baja.ui.enums;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;

/** The scaling of a canvas (layout only). */
public final class BScaleMode extends BObject
{
  public static final BScaleMode none = new BScaleMode("none");
  public static final BScaleMode fit = new BScaleMode("fit");
  public static final BScaleMode fitRatio = new BScaleMode("fitRatio");

  private BScaleMode(String tag) { this.tag = tag; }

  @Override
  public String toString(Context cx) { return tag; }

  private final String tag;
}
