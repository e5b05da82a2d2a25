// Stand-in for the Niagara host API (javax.baja.sys): plain, single-VM, called members only.
package javax.baja.sys;

/** An ordinal paired with any range. */
public final class BDynamicEnum extends BEnum
{
  public static final BDynamicEnum DEFAULT = new BDynamicEnum(0, BEnumRange.DEFAULT);
  public static final Type TYPE = Sys.loadType(BDynamicEnum.class);

  public static BDynamicEnum make(int ordinal, BEnumRange range) { return new BDynamicEnum(ordinal, range == null ? BEnumRange.DEFAULT : range); }

  public static BDynamicEnum make(BEnum e) { return e instanceof BDynamicEnum ? (BDynamicEnum) e : make(e.getOrdinal(), e.getRange()); }

  /** The first ordinal of the range (0 if empty), with that range. */
  public static BDynamicEnum make(BEnumRange range)
  {
    int[] o = range.getOrdinals();
    return make(o.length > 0 ? o[0] : 0, range);
  }

  private BDynamicEnum(int ordinal, BEnumRange range)
  {
    this.ordinal = ordinal;
    this.range = range;
  }

  @Override
  public int getOrdinal() { return ordinal; }

  @Override
  public BEnumRange getRange() { return range; }

  @Override
  public boolean equals(Object o) { return o instanceof BDynamicEnum && ((BDynamicEnum) o).ordinal == ordinal && ((BDynamicEnum) o).range.equals(range); }

  @Override
  public int hashCode() { return ordinal; }

  @Override
  public Type getType() { return TYPE; }

  private final int ordinal;
  private final BEnumRange range;
}
