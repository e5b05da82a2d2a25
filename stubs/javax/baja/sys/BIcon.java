// Stand-in for the Niagara host API (javax.baja.sys): plain, single-VM, called members only.
package javax.baja.sys;

/** An icon, known by its image ord text; nothing is painted. */
public final class BIcon extends BSimple
{
  public static final BIcon DEFAULT = new BIcon("");
  public static final Type TYPE = Sys.loadType(BIcon.class);

  public static BIcon make(String ord) { return new BIcon(ord); }

  /** A standard icon of the host. */
  public static BIcon std(String name) { return new BIcon("module://icons/x16/" + name); }

  private BIcon(String ord) { this.ord = ord; }

  @Override
  public boolean equals(Object o) { return o instanceof BIcon && ((BIcon) o).ord.equals(ord); }

  @Override
  public int hashCode() { return ord.hashCode(); }

  @Override
  public Type getType() { return TYPE; }

  @Override
  public String toString(Context cx) { return ord; }

  private final String ord;
}
