/*
 * Maps polled controller data onto a component's Niagara slots, always working through the
 * component's slot holder. Each value is converted to match the type already in the slot and is
 * compared with the present value before setting, so an unchanged poll fires no change. Dynamic
 * choice ranges are stored as hidden slots on the holder and found there again when choice values
 * are built.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.datatypes.choice.BDynamicChoice;
import com.prirara.nE2Link.datatypes.choice.BDynamicChoiceRange;
import com.prirara.nE2Link.datatypes.choice.BStatusDynamicChoice;

import java.util.Map;

import javax.baja.naming.SlotPath;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BDouble;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;

/**
 * Applies polled slot values and slot states to the Niagara slots of a nano component.
 */
public class ObjectData
{
  /**
   * Writes a polled wire value into the slot, keeping the slot's value type. A null value gives
   * the null status. The slot is set only when the value is not equivalent to the present one.
   * A dynamic choice range owned by this slot is kept on the component under its id.
   */
  public static void updateNiagaraPropertyValue(BNanoBaseComponent component, Property slot, Object value, Map<String, BDynamicChoiceRange> dynamicChoiceRanges)
  {
    // Slots are read and written on the holder, which may differ from the component passed in.
    BNanoBaseComponent holder = component.getNanoSlotHolder();
    Integer slotId = BNanoBaseComponent.getNanoSlotId(slot.getFacets());
    for (BDynamicChoiceRange range : dynamicChoiceRanges.values())
    {
      // Only ranges owned by this slot's id are stored; a slot without an id facet stores none.
      if (slotId != null && range.getOwnerSlotId() == slotId) storeRange(holder, range);
    }

    BValue current = holder.get(slot);
    BValue updated = null;
    if (current instanceof BStatusDynamicChoice || current instanceof BDynamicChoice)
    {
      // a null value keeps the present key, in the slot's range, under the null status
      BDynamicChoice old = current instanceof BStatusDynamicChoice ? ((BStatusDynamicChoice) current).getValue() : (BDynamicChoice) current;
      // The wire number becomes a double key, so 3 gives key 3.0, paired with the range that
      // rangeFor finds.
      BDynamicChoice choice = BDynamicChoice.make(value == null ? old.getKey() : BDouble.make(((Number) value).doubleValue()), rangeFor(component, slot, current));
      // For a plain choice, a null value leaves updated null, so the slot is not touched.
      if (current instanceof BDynamicChoice) updated = value == null ? null : choice;
      else updated = new BStatusDynamicChoice(choice, value == null ? BStatus.nullStatus : BStatus.ok);
    }
    else if (current instanceof BStatusValue)
    {
      // Works on a copy so that current stays intact for the equivalence check below.
      BStatusValue statusValue = (BStatusValue) current.newCopy();
      if (value == null)
      {
        statusValue.set(BStatusValue.status, BStatus.nullStatus, null);
      }
      else
      {
        statusValue.set(statusValue.getValueProperty(), toNiagaraValue(current, value), null);
        // Any other status the slot held is replaced by ok.
        statusValue.set(BStatusValue.status, BStatus.ok, null);
      }
      updated = statusValue;
    }
    // A slot of any other value type leaves updated null and is skipped.
    if (updated != null && !updated.equivalent(current))
    {
      holder.set(slot, updated, null);
    }
  }

  /**
   * Applies the polled nano flags (read-only, hidden) to the slot.
   *
   * @return true when the slot flags changed.
   */
  public static boolean updateNiagaraSlotDef(BNanoBaseComponent component, Property slot, SlotMetaData slotMetaData)
  {
    BNanoBaseComponent holder = component.getNanoSlotHolder();
    int oldFlags = holder.getFlags(slot);
    // Only READONLY and HIDDEN are recomputed, and every other flag is kept. Nano flags 3 set both
    // of them; nano flags 0 clear both.
    int newFlags = oldFlags & ~(Flags.READONLY | Flags.HIDDEN);
    if ((slotMetaData.getNanoFlags() & SlotMetaData.NANO_READONLY) != 0) newFlags |= Flags.READONLY;
    if ((slotMetaData.getNanoFlags() & SlotMetaData.NANO_HIDDEN) != 0) newFlags |= Flags.HIDDEN;
    // Unchanged flags return false without calling setFlags.
    if (newFlags == oldFlags) return false;
    holder.setFlags(slot, newFlags, null);
    return true;
  }

  private static BValue toNiagaraValue(BValue current, Object value)
  {
    // The wire value must match the slot type: a Boolean for a boolean slot, a Number for numeric
    // and enum slots. Otherwise a ClassCastException propagates to the caller.
    if (current instanceof BStatusBoolean) return BBoolean.make((Boolean) value);
    if (current instanceof BStatusNumeric) return BDouble.make(((Number) value).doubleValue());
    if (current instanceof BStatusString) return BString.make(value.toString());
    if (current instanceof BStatusEnum)
    {
      BDynamicEnum old = ((BStatusEnum) current).getValue();
      // Keeps the slot's existing range, so wire value 2 becomes ordinal 2 of that range.
      return BDynamicEnum.make(((Number) value).intValue(), old.getRange());
    }
    throw new IllegalArgumentException("Unsupported slot value " + current.getType());
  }

  /**
   * The range of a dynamic choice slot: the one its "enumerated" attribute names, else the one it
   * owns, as kept on the component.
   */
  private static BDynamicChoiceRange rangeFor(BNanoBaseComponent component, Property slot, BValue current)
  {
    BNanoBaseComponent holder = component.getNanoSlotHolder();
    AttributeData enumerated = component.getNanoAttribute(slot, "enumerated");
    // "$:Modes" gives "Modes"; the first "$:" is removed wherever it occurs.
    String name = enumerated != null ? enumerated.getAttrValue().replaceFirst("\\$:", "").trim() : null;
    if (name == null)
    {
      Integer slotId = BNanoBaseComponent.getNanoSlotId(slot.getFacets());
      // Without an enumerated attribute, the first range slot on the holder that this slot owns
      // wins.
      for (Property p : holder.getPropertiesArray())
      {
        BValue v = holder.get(p);
        if (v instanceof BDynamicChoiceRange && slotId != null && ((BDynamicChoiceRange) v).getOwnerSlotId() == slotId) return (BDynamicChoiceRange) v;
      }
    }
    BValue range = name == null ? null : holder.get(SlotPath.escape(name));
    // A named slot that is missing or is not a range falls back to the current choice's own range,
    // as does a slot that owns no range.
    if (range instanceof BDynamicChoiceRange) return (BDynamicChoiceRange) range;
    BDynamicChoice old = current instanceof BStatusDynamicChoice ? ((BStatusDynamicChoice) current).getValue() : (BDynamicChoice) current;
    return old.getRange();
  }

  private static void storeRange(BNanoBaseComponent holder, BDynamicChoiceRange range)
  {
    String name = SlotPath.escape(range.getGenuineId());
    BValue old = holder.get(name);
    // A new range is added hidden and read-only. An existing slot is replaced only when the ranges
    // are not equal, so a repeated poll changes nothing.
    if (old == null) holder.add(name, range, Flags.HIDDEN | Flags.READONLY);
    else if (!range.equals(old)) holder.set(name, range);
  }
}
