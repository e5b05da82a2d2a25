/*
 * Immutable description of one result column: caption, slot name of the value shown for each
 * discovered object, and flags, all set once in the constructor.
 */
package com.prirara.nE2Link.jobs;

/**
 * A column of a discovery result: its caption, the slot of each discovered object it shows, and
 * its column flags.
 */
public class ColumnInfo
{
  public ColumnInfo(String caption, String slotName, int flags)
  {
    this.caption = caption;
    this.slotName = slotName;
    this.flags = flags;
  }

  public String getCaption()
  {
    return caption;
  }

  public String getSlotName()
  {
    return slotName;
  }

  public int getFlags()
  {
    return flags;
  }

  private final String caption;
  private final String slotName;
  private final int flags;
}
