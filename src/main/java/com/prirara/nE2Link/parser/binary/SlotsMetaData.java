/*
 * Parses every child element of a poll record into a SlotMetaData, in element order, so index i
 * here matches index i of the values record of the same poll.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.serialization.SerializableForm;

import java.util.ArrayList;
import java.util.List;

/**
 * The slot states of one poll (0x5C), one SlotMetaData per slot.
 */
public class SlotsMetaData extends AbstractNanoData
{
  private final List<SlotMetaData> slots = new ArrayList<>();

  private SlotsMetaData(SerializableForm form)
  {
    super(form);
    for (SerializableForm slotForm : form.elements.toSerializableForms())
    {
      slots.add(new SlotMetaData(slotForm));
    }
  }

  public static SlotsMetaData parse(SerializableForm form)
  {
    return new SlotsMetaData(form);
  }

  public int size()
  {
    return slots.size();
  }

  public SlotMetaData getSlotMetaData(int i)
  {
    return slots.get(i);
  }

  @Override
  public boolean equals(Object o)
  {
    // Equal when both hold equal slot entries in the same order, so two polls with identical slot
    // states compare equal.
    return o instanceof SlotsMetaData && slots.equals(((SlotsMetaData) o).slots);
  }

  @Override
  public int hashCode()
  {
    return slots.hashCode();
  }

  @Override
  public String toString()
  {
    return "SlotsMetaData" + slots;
  }
}
