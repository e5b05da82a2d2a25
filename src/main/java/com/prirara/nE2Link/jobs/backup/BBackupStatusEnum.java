/*
 * Enumerates the backup states of one device as a frozen Niagara enum, so the values and their
 * ordinals are fixed by the annotation and by the constants below, which must keep the same
 * ordinals. A backup moves from Idle through Connecting, Creating_Backup and Downloading_Backup to
 * one final state: success or one of three failures.
 */
package com.prirara.nE2Link.jobs.backup;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Backup state of one device, kept in the backup job's status slot on its BNe2DeviceExt.
 */
@NiagaraType
@NiagaraEnum(
  range = {
    @Range(ordinal = 0, value = "Idle"),
    @Range(ordinal = 1, value = "Connecting"),
    @Range(ordinal = 2, value = "Creating_Backup"),
    @Range(ordinal = 3, value = "Downloading_Backup"),
    @Range(ordinal = 4, value = "Finished_Successfully"),
    @Range(ordinal = 5, value = "Failed_Authenticating"),
    @Range(ordinal = 6, value = "Failed_Connecting"),
    @Range(ordinal = 7, value = "Failed")
  },
  defaultValue = "Idle"
)
public final class BBackupStatusEnum
  extends BFrozenEnum
{
  // Also the DEFAULT, so a new status slot starts here.
  public static final BBackupStatusEnum Idle = new BBackupStatusEnum(0);
  public static final BBackupStatusEnum Connecting = new BBackupStatusEnum(1);
  public static final BBackupStatusEnum Creating_Backup = new BBackupStatusEnum(2);
  public static final BBackupStatusEnum Downloading_Backup = new BBackupStatusEnum(3);
  public static final BBackupStatusEnum Finished_Successfully = new BBackupStatusEnum(4);
  public static final BBackupStatusEnum Failed_Authenticating = new BBackupStatusEnum(5);
  // Failures are split so that a device that refused the login can be told apart from one that
  // could not be reached.
  public static final BBackupStatusEnum Failed_Connecting = new BBackupStatusEnum(6);
  public static final BBackupStatusEnum Failed = new BBackupStatusEnum(7);

  // Private, so the eight constants are the only instances.
  private BBackupStatusEnum(int ordinal)
  {
    super(ordinal);
  }

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  public static final BBackupStatusEnum DEFAULT = Idle;

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBackupStatusEnum.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
