// Stand-in for the Niagara host API (javax.baja.sys): plain, single-VM, called members only.
package javax.baja.sys;

import javax.baja.data.BIDataValue;

public final class BString extends BSimple implements BIDataValue
{
  public static final BString DEFAULT = new BString("");
  public static final Type TYPE = Sys.loadType(BString.class);

  public static BString make(String s) { return s.isEmpty() ? DEFAULT : new BString(s); }

  private BString(String s) { this.s = s; }

  public String getString() { return s; }

  @Override
  public boolean equals(Object o) { return o instanceof BString && ((BString) o).s.equals(s); }

  @Override
  public int hashCode() { return s.hashCode(); }

  @Override
  public Type getType() { return TYPE; }

  @Override
  public String toString(Context cx) { return s; }

  private final String s;
}
