// Stand-in for the Niagara host API (javax.baja.sys): plain, single-VM, called members only.
package javax.baja.sys;

public final class BInteger extends BNumber
{
  public static final BInteger DEFAULT = new BInteger(0);
  public static final Type TYPE = Sys.loadType(BInteger.class);

  public static BInteger make(int v) { return v == 0 ? DEFAULT : new BInteger(v); }

  private BInteger(int v) { this.v = v; }

  @Override
  public int getInt() { return v; }

  @Override
  public double getDouble() { return v; }

  @Override
  public Type getType() { return TYPE; }

  @Override
  public String toString(Context cx) { return String.valueOf(v); }

  private final int v;
}
