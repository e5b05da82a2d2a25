/*
 * Frozen two-value enum with none as its default; ordinals 0 and 1 are fixed by the annotation and
 * must match the constants below.
 */
package com.prirara.nE2Link.utils;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Whether a backup of the controller is being downloaded (the "download" slot of its Backups
 * component).
 */
@NiagaraType
@NiagaraEnum(
  range = {
    @Range(ordinal = 0, value = "none"),
    @Range(ordinal = 1, value = "inProgress")
  },
  defaultValue = "none"
)
public final class BBackupStatus
  extends BFrozenEnum
{
  public static final BBackupStatus none = new BBackupStatus(0);
  public static final BBackupStatus inProgress = new BBackupStatus(1);

  // Looks the ordinal up in the enum's range; for example make(1) returns the inProgress instance
  // itself, since frozen enum values are singletons.
  public static BBackupStatus make(int ordinal)
  {
    return (BBackupStatus) none.getRange().get(ordinal, false);
  }

  private BBackupStatus(int ordinal)
  {
    super(ordinal);
  }

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  public static final BBackupStatus DEFAULT = none;

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBackupStatus.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
