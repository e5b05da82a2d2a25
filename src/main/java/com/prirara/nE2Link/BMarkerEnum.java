/*
 * A frozen enum of the two record markers a component schema can carry; its ordinals are the raw
 * marker byte values, not a 0-based index.
 */
package com.prirara.nE2Link;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Record marker of a component schema: 0x2C for a library component, 0x2E for an instance schema.
 */
@NiagaraType
@NiagaraEnum(
  range = {
    @Range(ordinal = 0x2C, value = "LibrarySchema"),
    @Range(ordinal = 0x2E, value = "InstanceSchema")
  }
)
public final class BMarkerEnum
  extends BFrozenEnum
{
  // The int constants equal the ordinals, so they can be compared directly with a marker byte read
  // from the wire.
  public static final int LIBRARY_SCHEMA = 0x2C;
  public static final int INSTANCE_SCHEMA = 0x2E;

  public static final BMarkerEnum LibrarySchema = new BMarkerEnum(LIBRARY_SCHEMA);
  public static final BMarkerEnum InstanceSchema = new BMarkerEnum(INSTANCE_SCHEMA);

  public static BMarkerEnum make(int ordinal)
  {
    // Resolves through the range of the two frozen values, which only holds the ordinals 0x2C and
    // 0x2E; any other byte is not one of this enum's values.
    return (BMarkerEnum) LibrarySchema.getRange().get(ordinal, false);
  }

  private BMarkerEnum(int ordinal)
  {
    super(ordinal);
  }

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  public static final BMarkerEnum DEFAULT = LibrarySchema;

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMarkerEnum.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
