// Stand-in for the Niagara host API (javax.baja.sys): plain, single-VM, called members only.
package javax.baja.sys;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Enum with a fixed set of instances; tags come from the class's @NiagaraEnum annotation. */
public abstract class BFrozenEnum extends BEnum
{
  protected BFrozenEnum(int ordinal)
  {
    this.ordinal = ordinal;
    INSTANCES.computeIfAbsent(getClass(), c -> new ConcurrentHashMap<>()).put(ordinal, this);
  }

  static BFrozenEnum instance(Class<?> cls, int ordinal) { return INSTANCES.get(cls).get(ordinal); }

  @Override
  public int getOrdinal() { return ordinal; }

  @Override
  public BEnumRange getRange() { return BEnumRange.frozen(getClass()); }

  private static final Map<Class<?>, Map<Integer, BFrozenEnum>> INSTANCES = new ConcurrentHashMap<>();
  private final int ordinal;
}
