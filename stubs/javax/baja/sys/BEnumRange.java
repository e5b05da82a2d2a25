// Stand-in for the Niagara host API (javax.baja.sys): plain, single-VM, called members only.
package javax.baja.sys;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.baja.data.BIDataValue;
import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.Range;

/** Ordinal/tag pairs; either dynamic, or the range of a frozen enum class (from @NiagaraEnum). */
public final class BEnumRange extends BSimple implements BIDataValue
{
  public static final BEnumRange DEFAULT = new BEnumRange(new int[0], new String[0], null);
  public static final Type TYPE = Sys.loadType(BEnumRange.class);

  /**
   * Copies the arrays but checks nothing: arrays of unequal length or duplicate ordinals or tags
   * are accepted here, while Niagara rejects such a range.
   */
  public static BEnumRange make(int[] ordinals, String[] tags) { return new BEnumRange(ordinals.clone(), tags.clone(), null); }

  /** The range of a frozen enum class, read from its @NiagaraEnum annotation. */
  static BEnumRange frozen(Class<?> cls)
  {
    return FROZEN.computeIfAbsent(cls, c -> {
      Range[] r = c.getAnnotation(NiagaraEnum.class).range();
      int[] o = new int[r.length];
      String[] t = new String[r.length];
      for (int i = 0; i < r.length; i++) { o[i] = r[i].ordinal() < 0 ? i : r[i].ordinal(); t[i] = r[i].value(); }
      return new BEnumRange(o, t, c);
    });
  }

  private BEnumRange(int[] ordinals, String[] tags, Class<?> frozen)
  {
    this.ordinals = ordinals;
    this.tags = tags;
    this.frozen = frozen;
  }

  public int[] getOrdinals() { return ordinals.clone(); }

  public boolean isOrdinal(int ordinal) { return index(ordinal) >= 0; }

  public boolean isTag(String tag) { return Arrays.asList(tags).contains(tag); }

  public String getTag(int ordinal) { int i = index(ordinal); return i < 0 ? String.valueOf(ordinal) : tags[i]; }

  public String getDisplayTag(int ordinal, Context cx) { return SlotPath.unescape(getTag(ordinal)); }

  public int tagToOrdinal(String tag)
  {
    int i = Arrays.asList(tags).indexOf(tag);
    if (i < 0) throw new InvalidEnumException(tag);
    return ordinals[i];
  }

  /** The enum for an ordinal; an ordinal outside the range throws unless {@code lenient}. */
  public BEnum get(int ordinal, boolean lenient)
  {
    if (!isOrdinal(ordinal) && (!lenient || frozen != null)) throw new InvalidEnumException(String.valueOf(ordinal));
    if (frozen != null) return BFrozenEnum.instance(frozen, ordinal);
    return BDynamicEnum.make(ordinal, this);
  }

  public BEnum get(String tag) { return get(tagToOrdinal(tag), false); }

  private int index(int ordinal)
  {
    for (int i = 0; i < ordinals.length; i++) if (ordinals[i] == ordinal) return i;
    return -1;
  }

  @Override
  public boolean equals(Object o)
  {
    if (!(o instanceof BEnumRange)) return false;
    BEnumRange r = (BEnumRange) o;
    return r.frozen == frozen && Arrays.equals(r.ordinals, ordinals) && Arrays.equals(r.tags, tags);
  }

  @Override
  public int hashCode() { return Arrays.hashCode(ordinals) * 31 + Arrays.hashCode(tags); }

  @Override
  public Type getType() { return TYPE; }

  @Override
  public String toString(Context cx)
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < ordinals.length; i++) sb.append(i > 0 ? "," : "").append(ordinals[i]).append('=').append(tags[i]);
    return sb.toString();
  }

  private static final Map<Class<?>, BEnumRange> FROZEN = new ConcurrentHashMap<>();
  private final int[] ordinals;
  private final String[] tags;
  private final Class<?> frozen;
}
