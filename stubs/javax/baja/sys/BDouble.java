// Stand-in for the Niagara host API (javax.baja.sys): plain, single-VM, called members only.
package javax.baja.sys;

public final class BDouble extends BNumber
{
  public static final BDouble DEFAULT = new BDouble(0d);
  public static final Type TYPE = Sys.loadType(BDouble.class);

  public static BDouble make(double v) { return new BDouble(v); }

  /**
   * Only Java's double syntax parses in this stub, so the "+inf", "-inf" and "nan" that Niagara
   * reads throw NumberFormatException, and toString prints "Infinity" or "NaN" instead.
   */
  public static BDouble make(String s) { return new BDouble(Double.parseDouble(s.trim())); }

  private BDouble(double v) { this.v = v; }

  @Override
  public double getDouble() { return v; }

  @Override
  public Type getType() { return TYPE; }

  @Override
  public String toString(Context cx) { return String.valueOf(v); }

  private final double v;
}
