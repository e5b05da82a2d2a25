/*
 * Pairs a key with the range that gives it a tag; both are immutable once made. Display text comes
 * from the range's tag for the key, while the encoded text holds only the key, so decoding borrows
 * the range of the instance it is called on.
 */
package com.prirara.nE2Link.datatypes.choice;

import java.util.Objects;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BDouble;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A choice of a dynamic choice range: its key and the range it belongs to (either may be null).
 */
@NiagaraType
public final class BDynamicChoice
  extends BSimple
{
  public static final BDynamicChoice DEFAULT = new BDynamicChoice(null, null);

  public static BDynamicChoice make(double key)
  {
    return new BDynamicChoice(BDouble.make(key), null);
  }

  /**
   * @param key a BSimple key, a number, or null.
   */
  public static BDynamicChoice make(Object key, BDynamicChoiceRange range)
  {
    // Any Number becomes a BDouble, so an Integer 2 and a Double 2.0 give equal keys; any other
    // non-null object must be a BSimple or the cast throws.
    BSimple simpleKey = key instanceof Number ? BDouble.make(((Number) key).doubleValue()) : (BSimple) key;
    // Only a null key with a null range maps to the shared DEFAULT.
    return simpleKey == null && range == null ? DEFAULT : new BDynamicChoice(simpleKey, range);
  }

  private BDynamicChoice(BSimple key, BDynamicChoiceRange range)
  {
    this.key = key;
    this.range = range;
  }

  public BSimple getKey()
  {
    return key;
  }

  public BDynamicChoiceRange getRange()
  {
    return range;
  }

  /**
   * @return the tag of the key in its range; the key itself without a range or a matching tag;
   * "" without a key.
   */
  public String getDisplayTag(Context cx)
  {
    if (key == null) return "";
    // With a range holding keys 1 and 2 tagged Off and On, key 2 shows On, while key 3 finds no
    // tag and shows its own text.
    String tag = range == null ? null : range.getTag(key);
    return tag != null ? tag : key.toString(cx);
  }

  @Override
  public boolean equals(Object obj)
  {
    // The range takes part in equality, so the same key under two different ranges gives unequal
    // choices.
    return obj instanceof BDynamicChoice && Objects.equals(((BDynamicChoice) obj).key, key) && Objects.equals(((BDynamicChoice) obj).range, range);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(key, range);
  }

  @Override
  public String toString(Context cx)
  {
    return getDisplayTag(cx);
  }

  /**
   * @return the key, "" without one.
   */
  public String encodeToString()
  {
    // The range is not written, so encode followed by decode restores the range only when it is
    // decoded on an instance that already carries it.
    return key == null ? "" : key.toString(null);
  }

  /**
   * @return the choice of that key ("" for none) in this choice's range.
   */
  public BDynamicChoice decodeFromString(String s)
  {
    // Blank text gives a null key; other text must parse as a double or NumberFormatException is
    // thrown. The boxed Double then goes through the Number branch of make.
    return make(s.trim().isEmpty() ? null : Double.parseDouble(s.trim()), range);
  }

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDynamicChoice.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  private final BSimple key;
  private final BDynamicChoiceRange range;
}
