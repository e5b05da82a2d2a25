/*
 * Reads one slot's id and nano flag bits from a poll record, and instances compare by those two
 * values. ObjectData.updateNiagaraSlotDef turns the bits into Niagara flags.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.serialization.SerializableForm;

import java.util.Objects;

/**
 * State of one slot in a poll (0x5D): its nano slot id and its nano flags (bit 0 read-only,
 * bit 1 hidden).
 */
public class SlotMetaData extends AbstractNanoData
{
  public static final int NANO_READONLY = 1;
  public static final int NANO_HIDDEN = 2;

  private final int slotId;
  private final int nanoFlags;

  SlotMetaData(SerializableForm form)
  {
    super(form);
    // The id entry must be a Short and is read unsigned, and the flags entry must be an Integer.
    // Fewer than two entries throw ArrayIndexOutOfBoundsException.
    slotId = Short.toUnsignedInt((short) form.data[0]);
    nanoFlags = (int) form.data[1];
  }

  public int getSlotId()
  {
    return slotId;
  }

  public int getNanoFlags()
  {
    return nanoFlags;
  }

  @Override
  public boolean equals(Object o)
  {
    return o instanceof SlotMetaData && ((SlotMetaData) o).slotId == slotId && ((SlotMetaData) o).nanoFlags == nanoFlags;
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(slotId, nanoFlags);
  }

  @Override
  public String toString()
  {
    return slotId + ":" + nanoFlags;
  }
}
