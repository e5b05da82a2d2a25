// Stand-in for the controller maker's serialization library: one record (marker, data items, child forms).
package com.prirara.serialization;

import java.util.Arrays;

public class SerializableForm
{
  public DataMarker marker;
  public Object[] data;
  public SerializableCollection elements;

  /** Empty data and no children. */
  public SerializableForm(DataMarker marker)
  {
    this(marker, new Object[0], new SerializableCollection());
  }

  /** Keeps the given array and collection (no copies). */
  public SerializableForm(DataMarker marker, Object[] data, SerializableCollection elements)
  {
    this.marker = marker;
    this.data = data;
    this.elements = elements;
  }

  @Override
  public String toString()
  {
    return marker + Arrays.deepToString(data) + (elements == null || elements.size() == 0 ? "" : elements.toString());
  }
}
