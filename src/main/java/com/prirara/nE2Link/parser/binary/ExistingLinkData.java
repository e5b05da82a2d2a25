/*
 * Reads one link record of four ids: source component and slot, then target component and slot.
 * Links compare by those ids alone, ignoring the form, so equal links match in sets and maps.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.serialization.SerializableForm;

import java.util.Objects;

/**
 * A link that exists on the controller (0x44): source and target component and slot.
 */
public class ExistingLinkData extends AbstractNanoData
{
  private final int sourceGlobalId;
  private final int sourceSlotId;
  private final int targetGlobalId;
  private final int targetSlotId;

  private ExistingLinkData(SerializableForm form)
  {
    super(form);
    // Each entry must be a Short and is read as unsigned, so a stored -1 becomes 65535.
    sourceGlobalId = Short.toUnsignedInt((short) form.data[0]);
    sourceSlotId = Short.toUnsignedInt((short) form.data[1]);
    targetGlobalId = Short.toUnsignedInt((short) form.data[2]);
    targetSlotId = Short.toUnsignedInt((short) form.data[3]);
  }

  /**
   * @return the link, or null when the record is incomplete.
   */
  public static ExistingLinkData parse(SerializableForm form)
  {
    // Fewer than four data values give null instead of an exception.
    return form.data.length < 4 ? null : new ExistingLinkData(form);
  }

  @Override
  public boolean equals(Object o)
  {
    if (!(o instanceof ExistingLinkData)) return false;
    ExistingLinkData l = (ExistingLinkData) o;
    return l.sourceGlobalId == sourceGlobalId && l.sourceSlotId == sourceSlotId && l.targetGlobalId == targetGlobalId && l.targetSlotId == targetSlotId;
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(sourceGlobalId, sourceSlotId, targetGlobalId, targetSlotId);
  }

  @Override
  public String toString()
  {
    // For example, "12.3->15.0" means slot 3 of component 12 linked to slot 0 of component 15.
    return sourceGlobalId + "." + sourceSlotId + "->" + targetGlobalId + "." + targetSlotId;
  }
}
