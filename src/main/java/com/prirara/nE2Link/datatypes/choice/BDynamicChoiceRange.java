/*
 * Builds a choice range from a serialized record or from its own comma-separated text, and answers
 * tag lookups for BDynamicChoice. Keys and tags are parallel arrays: the tag at index i belongs to
 * the key at index i. Every key is held as a BDouble, so lookups must pass BDouble keys.
 */
package com.prirara.nE2Link.datatypes.choice;

import com.prirara.serialization.SerializableForm;

import java.util.Arrays;
import java.util.Objects;

import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.util.Array;
import javax.baja.sys.BDouble;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.InvalidEnumException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A range of choices the controller defines at run time (0xCC): its id, the slot that owns it,
 * and its keys with their tags.
 */
@NiagaraType
public final class BDynamicChoiceRange
  extends BSimple
{
  /**
   * Fallback range with owner slot -1 and no keys; every getTag call on it returns null.
   */
  public static final BDynamicChoiceRange DEFAULT = new BDynamicChoiceRange("", -1, new BSimple[0], new String[0]);

  /**
   * @param genuineId the id to give the range, or null to take it from the record.
   * @return the range, or null when the record is not a range.
   */
  public static BDynamicChoiceRange parse(SerializableForm form, String genuineId)
  {
    // The marker byte is read unsigned so that it can be compared with 0xCC; any other record
    // yields null.
    if (Byte.toUnsignedInt(form.marker.getValue()) != 0xCC) return null;
    // Field layout: data[0] is the id, data[1] the owner slot id, data[2] the keys and data[3] the
    // tags.
    Array<?> keys = (Array<?>) form.data[2];
    Array<?> tags = (Array<?>) form.data[3];
    BSimple[] keyValues = new BSimple[keys.size()];
    String[] tagValues = new String[keys.size()];
    for (int i = 0; i < keyValues.length; i++)
    {
      // Whatever numeric type the record holds, the key is turned into a BDouble; this matches
      // BDynamicChoice.make, so equal numbers compare equal.
      keyValues[i] = BDouble.make(((Number) keys.get(i)).doubleValue());
      tagValues[i] = tags.get(i).toString();
    }
    // data[1] must be a boxed Short, or the cast throws ClassCastException.
    return new BDynamicChoiceRange(genuineId != null ? genuineId : form.data[0].toString(), (short) form.data[1], keyValues, tagValues);
  }

  private BDynamicChoiceRange(String genuineId, int ownerSlotId, BSimple[] keys, String[] tags)
  {
    this.genuineId = genuineId;
    this.ownerSlotId = ownerSlotId;
    this.keys = keys;
    this.tags = tags;
  }

  public String getGenuineId()
  {
    return genuineId;
  }

  /**
   * @return the nano slot id of the slot that owns this range, -1 for none.
   */
  public int getOwnerSlotId()
  {
    return ownerSlotId;
  }

  public BSimple[] getKeys()
  {
    // Hands out a copy, so callers cannot change the keys this range matches against.
    return keys.clone();
  }

  public int length()
  {
    return keys.length;
  }

  /**
   * @return the tag of that key, or null when the key is not in this range.
   */
  public String getTag(BSimple key)
  {
    for (int i = 0; i < keys.length; i++)
    {
      // Linear scan that returns the first match; keys of another BSimple type never match a
      // BDouble.
      if (keys[i].equals(key)) return tags[i];
    }
    return null;
  }

  /**
   * @return the choice of this range whose escaped tag is the given one.
   * @throws InvalidEnumException when this range holds no such tag.
   */
  public BDynamicChoice getChoiceForTag(String escapedTag)
  {
    for (int i = 0; i < keys.length; i++)
    {
      // Compares escaped forms, so a caller passing a slot-name-safe tag finds a tag that holds
      // spaces or punctuation.
      if (SlotPath.escape(tags[i]).equals(escapedTag)) return BDynamicChoice.make(keys[i], this);
    }
    throw new InvalidEnumException(escapedTag);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (!(obj instanceof BDynamicChoiceRange)) return false;
    BDynamicChoiceRange r = (BDynamicChoiceRange) obj;
    // Arrays are compared element by element, so two ranges parsed separately from the same record
    // are equal.
    return r.genuineId.equals(genuineId) && r.ownerSlotId == ownerSlotId && Arrays.equals(r.keys, keys) && Arrays.equals(r.tags, tags);
  }

  @Override
  public int hashCode()
  {
    // Array contents are hashed with Arrays.hashCode so that the hash agrees with the element-wise
    // equals.
    return Objects.hash(genuineId, ownerSlotId, Arrays.hashCode(keys), Arrays.hashCode(tags));
  }

  @Override
  public String toString(Context cx)
  {
    StringBuilder s = new StringBuilder(genuineId).append('{');
    for (int i = 0; i < keys.length; i++)
    {
      s.append(i > 0 ? "," : "").append(keys[i]).append('=').append(tags[i]);
    }
    return s.append('}').toString();
  }

  /**
   * @return the escaped id, the owner slot id, then each key and its escaped tag, separated by commas.
   */
  public String encodeToString()
  {
    // The id and the tags are escaped so that commas inside them do not split fields when the text
    // is read back.
    StringBuilder s = new StringBuilder(SlotPath.escape(genuineId)).append(',').append(ownerSlotId);
    for (int i = 0; i < keys.length; i++)
    {
      s.append(',').append(keys[i].toString(null)).append(',').append(SlotPath.escape(tags[i]));
    }
    return s.toString();
  }

  public BDynamicChoiceRange decodeFromString(String s)
  {
    // The limit -1 keeps trailing empty fields, so a tag that is empty at the end still counts as
    // a field.
    String[] parts = s.trim().split(",", -1);
    // Counts the key and tag pairs after the id and owner fields: 6 parts give 2 pairs, and a lone
    // trailing part is dropped by the integer division.
    BSimple[] keyValues = new BSimple[(parts.length - 2) / 2];
    String[] tagValues = new String[keyValues.length];
    for (int i = 0; i < keyValues.length; i++)
    {
      keyValues[i] = BDouble.make(Double.parseDouble(parts[2 + 2 * i]));
      tagValues[i] = SlotPath.unescape(parts[3 + 2 * i]);
    }
    // Unlike parse, the id here always comes from the text, and the owner slot is read as an int.
    return new BDynamicChoiceRange(SlotPath.unescape(parts[0]), Integer.parseInt(parts[1]), keyValues, tagValues);
  }

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDynamicChoiceRange.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  private final String genuineId;
  private final int ownerSlotId;
  private final BSimple[] keys;
  private final String[] tags;
}
