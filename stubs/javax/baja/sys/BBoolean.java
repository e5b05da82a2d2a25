// Stand-in for the Niagara host API (javax.baja.sys): plain, single-VM, called members only.
package javax.baja.sys;

import javax.baja.data.BIDataValue;

/** Boolean simple; TRUE and FALSE are the only instances. */
public final class BBoolean extends BSimple implements BIDataValue
{
  public static final BBoolean TRUE = new BBoolean(true);
  public static final BBoolean FALSE = new BBoolean(false);
  public static final BBoolean DEFAULT = FALSE;
  public static final Type TYPE = Sys.loadType(BBoolean.class);

  public static BBoolean make(boolean b) { return b ? TRUE : FALSE; }

  public static BBoolean make(String s) { return make(Boolean.parseBoolean(s)); }

  private BBoolean(boolean v) { this.v = v; }

  public boolean getBoolean() { return v; }

  @Override
  public Type getType() { return TYPE; }

  @Override
  public String toString(Context cx) { return String.valueOf(v); }

  private final boolean v;
}
