// Stand-in for the Niagara host API (javax.baja.ui.enums): plain, single-VM, called members only.
package javax.baja.ui.enums;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;

/** The vertical alignment (layout only). */
public final class BValign extends BObject
{
  public static final BValign top = new BValign("top");
  public static final BValign center = new BValign("center");
  public static final BValign bottom = new BValign("bottom");

  private BValign(String tag) { this.tag = tag; }

  @Override
  public String toString(Context cx) { return tag; }

  private final String tag;
}
