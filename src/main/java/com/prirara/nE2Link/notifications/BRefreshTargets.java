/*
 * Wraps an int bit mask of view kinds as an immutable Niagara simple. Each target constant is one
 * bit, and callers combine bits with bitwise or before calling make.
 */
package com.prirara.nE2Link.notifications;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The kinds of open views a refresh notification asks to refresh, as a bit mask.
 */
@NiagaraType
public final class BRefreshTargets
  extends BSimple
{
  public static final int NAV_TREE = 2;
  public static final int WIRE_SHEET = 4;
  public static final int MANAGERS = 8;
  public static final int PROPERTY_SHEET = 16;

  public static final BRefreshTargets propertySheet = new BRefreshTargets(PROPERTY_SHEET);
  /**
   * A zero mask, for which includes always returns false.
   */
  public static final BRefreshTargets DEFAULT = new BRefreshTargets(0);

  public static BRefreshTargets make(int mask)
  {
    return new BRefreshTargets(mask);
  }

  private BRefreshTargets(int mask)
  {
    this.mask = mask;
  }

  public boolean includes(int target)
  {
    // True when the two masks share any bit. For mask 20 (PROPERTY_SHEET | WIRE_SHEET),
    // includes(4) is true and includes(8) is false. A combined argument such as 6 asks whether
    // either of its bits is set.
    return (mask & target) != 0;
  }

  @Override
  public boolean equals(Object obj)
  {
    return obj instanceof BRefreshTargets && ((BRefreshTargets) obj).mask == mask;
  }

  @Override
  public int hashCode()
  {
    return mask;
  }

  @Override
  public String toString(Context cx)
  {
    // The text form is the decimal mask, for example "20".
    return Integer.toString(mask);
  }

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRefreshTargets.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  private final int mask;
}
