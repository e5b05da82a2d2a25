// Stand-in for the Niagara host API (javax.baja.ui.enums): plain, single-VM, called members only.
package javax.baja.ui.enums;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;

/** The scroll bar policy (layout only). */
public final class BScrollBarPolicy extends BObject
{
  public static final BScrollBarPolicy asNeeded = new BScrollBarPolicy("asNeeded");
  public static final BScrollBarPolicy always = new BScrollBarPolicy("always");
  public static final BScrollBarPolicy never = new BScrollBarPolicy("never");

  private BScrollBarPolicy(String tag) { this.tag = tag; }

  @Override
  public String toString(Context cx) { return tag; }

  private final String tag;
}
