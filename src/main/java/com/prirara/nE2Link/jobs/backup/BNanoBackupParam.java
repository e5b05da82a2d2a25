/*
 * Stores the devices to back up as an ORD list, so the param can be kept with the job, and turns
 * that list back into device extensions on the station. getNe2DeviceExtsToBackup resolves the list
 * once, keeps the result in a field, and filters it by connection status on each call, so the ORDs
 * must be set before the first call.
 */
package com.prirara.nE2Link.jobs.backup;

import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.utils.BConnectionStatus;

import java.util.Arrays;

import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.naming.BatchResolve;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Parameter of the backup job: the devices to back up, kept as their handle ORDs and resolved
 * station-side.
 */
@NiagaraType
@NiagaraProperty(name = "ordsForBackup", type = "BOrdList", defaultValue = "BOrdList.NULL")
public class BNanoBackupParam
  extends BComponent
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  public static final Property ordsForBackup = newProperty(0, BOrdList.NULL, null);
  public BOrdList getOrdsForBackup() { return (BOrdList)get(ordsForBackup); }
  public void setOrdsForBackup(BOrdList v) { set(ordsForBackup, v, null); }

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoBackupParam.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public BNanoBackupParam()
  {
  }

  /**
   * @param devicesToBackup the devices whose first BNe2DeviceExt is backed up.
   */
  public BNanoBackupParam(BComponent[] devicesToBackup)
  {
    // Handle ORDs keep pointing at the devices even if they are renamed or moved.
    setOrdsForBackup(BOrdList.make(Arrays.stream(devicesToBackup).map(BComponent::getHandleOrd).toArray(BOrd[]::new)));
  }

  /**
   * @return the first BNe2DeviceExt of each device (resolved once), filtered by its communication
   * status: only those connected over IP count as connected.
   */
  public BNe2DeviceExt[] getNe2DeviceExtsToBackup(ExtFilter filter)
  {
    // Resolving against Sys.getStation() needs the station, so calls outside it are refused.
    if (!Sys.isStation()) throw new IllegalStateException("This method can only be called station-side");
    // The cache is filled once and never refreshed; changing ordsForBackup afterwards has no
    // effect on later calls.
    if (ne2DeviceExtsForBackup == null)
    {
      BComponent[] devices = new BatchResolve(getOrdsForBackup().toArray()).resolve(Sys.getStation()).getTargetComponents();
      // Each device must have at least one BNe2DeviceExt child, otherwise indexing [0] throws
      // ArrayIndexOutOfBoundsException.
      ne2DeviceExtsForBackup = Arrays.stream(devices).map(device -> device.getChildren(BNe2DeviceExt.class)[0]).toArray(BNe2DeviceExt[]::new);
    }
    switch (filter)
    {
      case ONLY_CONNECTED:
        return Arrays.stream(ne2DeviceExtsForBackup).filter(ext -> ext.getConfig().getCommunicationSettings().getStatus().equals(BConnectionStatus.connected)).toArray(BNe2DeviceExt[]::new);
      case ONLY_DISCONNECTED:
        // Any status other than connected lands here, including states in between.
        return Arrays.stream(ne2DeviceExtsForBackup).filter(ext -> !ext.getConfig().getCommunicationSettings().getStatus().equals(BConnectionStatus.connected)).toArray(BNe2DeviceExt[]::new);
      default:
        // ALL returns the cached array itself, so callers must not change it.
        return ne2DeviceExtsForBackup;
    }
  }

  enum ExtFilter
  {
    ALL,
    ONLY_CONNECTED,
    ONLY_DISCONNECTED
  }

  /**
   * A plain field, not a property, so it is neither saved nor copied with the component.
   */
  private BNe2DeviceExt[] ne2DeviceExtsForBackup;
}
