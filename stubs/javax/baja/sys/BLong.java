// Stand-in for the Niagara host API (javax.baja.sys): plain, single-VM, called members only.
package javax.baja.sys;

public final class BLong extends BNumber
{
  public static final BLong DEFAULT = new BLong(0L);
  public static final Type TYPE = Sys.loadType(BLong.class);

  public static BLong make(long v) { return v == 0L ? DEFAULT : new BLong(v); }

  private BLong(long v) { this.v = v; }

  @Override
  public long getLong() { return v; }

  @Override
  public double getDouble() { return v; }

  @Override
  public boolean equals(Object o) { return o instanceof BLong && ((BLong) o).v == v; }

  @Override
  public int hashCode() { return Long.hashCode(v); }

  @Override
  public Type getType() { return TYPE; }

  @Override
  public String toString(Context cx) { return String.valueOf(v); }

  private final long v;
}
