/*
 * Holds what is listed for one stored backup: its name, creation time and device model, all
 * read-only properties filled through the three-argument constructor. BackupHelper.getBackupFiles
 * builds one per .nbk file, and the restore command hands that list to its chooser.
 */
package com.prirara.nE2Link.utils;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A controller backup stored in the station's file space (see BackupHelper).
 */
@NiagaraType
@NiagaraProperties({
  // READONLY only blocks edits from the user interface; the generated setters used by the
  // constructor still write.
  @NiagaraProperty(name = "backupName", type = "String", defaultValue = "\"\"", flags = Flags.READONLY),
  @NiagaraProperty(name = "timestamp", type = "BAbsTime", defaultValue = "BAbsTime.NULL", flags = Flags.READONLY),
  @NiagaraProperty(name = "deviceModel", type = "String", defaultValue = "\"\"", flags = Flags.READONLY)
})
public class BBackupFile
  extends BComponent
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  public static final Property backupName = newProperty(Flags.READONLY, "", null);
  public String getBackupName() { return getString(backupName); }
  public void setBackupName(String v) { setString(backupName, v, null); }

  public static final Property timestamp = newProperty(Flags.READONLY, BAbsTime.NULL, null);
  public BAbsTime getTimestamp() { return (BAbsTime)get(timestamp); }
  public void setTimestamp(BAbsTime v) { set(timestamp, v, null); }

  public static final Property deviceModel = newProperty(Flags.READONLY, "", null);
  public String getDeviceModel() { return getString(deviceModel); }
  public void setDeviceModel(String v) { setString(deviceModel, v, null); }

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBackupFile.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public BBackupFile()
  {
  }

  // As BackupHelper calls it, the name lacks the .nbk extension, the timestamp is the backup's
  // recorded creation time in milliseconds, and the model is the one stored in the backup.
  public BBackupFile(String backupName, BAbsTime timestamp, String deviceModel)
  {
    setBackupName(backupName);
    setTimestamp(timestamp);
    setDeviceModel(deviceModel);
  }
}
