/*
 * Exposes the data values of a poll record as a list read by index and compared element by element
 * in order.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.serialization.SerializableForm;

import java.util.Arrays;
import java.util.List;

/**
 * The slot values of one poll (0x47): one wire value per slot, paired by index with the slots of
 * the SlotsMetaData of the same poll.
 */
public class SlotsValuesData extends AbstractNanoData
{
  private final List<Object> values;

  private SlotsValuesData(SerializableForm form)
  {
    super(form);
    // Arrays.asList gives a fixed-size view over form.data, not a copy. Writes to the array show
    // through, and add or remove throws.
    values = Arrays.asList(form.data);
  }

  public static SlotsValuesData parse(SerializableForm form)
  {
    return new SlotsValuesData(form);
  }

  public int size()
  {
    return values.size();
  }

  /**
   * @return the wire value of the i-th slot: Boolean, Double, String, Integer (enum ordinal) or
   * null (null status).
   */
  public Object getSlotValueData(int i)
  {
    // Throws IndexOutOfBoundsException for i outside 0 to size()-1.
    return values.get(i);
  }

  @Override
  public boolean equals(Object o)
  {
    return o instanceof SlotsValuesData && values.equals(((SlotsValuesData) o).values);
  }

  @Override
  public int hashCode()
  {
    return values.hashCode();
  }

  @Override
  public String toString()
  {
    return "SlotsValuesData" + values;
  }
}
