/*
 * Lets a job name the per-device status slot it writes, derived from the job's own Niagara type so
 * no name has to be configured.
 */
package com.prirara.nE2Link.jobs;

import javax.baja.sys.BObject;

/**
 * A job that keeps the state of each device it works on in a status slot of the device's
 * BNe2DeviceExt.
 */
public interface IStatusJob
{
  /**
   * @return the name of the status slot: one per job type, so a new run reuses it and the station
   * and Workbench sides name it alike ("NanoBackupJobStatus").
   */
  default String getStatusPropName()
  {
    // The cast requires the implementing class to be a BObject, otherwise ClassCastException.
    return ((BObject) this).getType().getTypeName() + "Status";
  }
}
