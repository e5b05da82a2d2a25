/*
 * Carries a backup restore request as one "name:flag" string plus the caller's context, and splits
 * that string on demand into the backup name and the configuration flag.
 */
package com.prirara.nE2Link.actions;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * What BNe2DeviceExt.doRestoreBackup restores: "backup name:configuration", e.g. "Nano1_20240131_154500:true",
 * where true restores the backup's configuration data too.
 */
@NiagaraType
public class BBackupRestoreArgs
  extends BNanoContextArg
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBackupRestoreArgs.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public BBackupRestoreArgs()
  {
  }

  /**
   * The two flags are false from every caller, and the restore reads neither.
   */
  public BBackupRestoreArgs(String backup, boolean flag1, boolean flag2, Context context)
  {
    super(context);
    this.backup = backup;
  }

  public String getBackupName()
  {
    // Splits at the last colon, so a name may itself hold colons: "a:b:false" gives "a:b". With no
    // colon at all, lastIndexOf gives -1 and substring throws.
    return backup.substring(0, backup.lastIndexOf(':'));
  }

  public boolean getConfiguration()
  {
    // Takes the text after the last colon; Boolean.parseBoolean ignores case and yields false for
    // anything but "true", so "yes" gives false.
    return Boolean.parseBoolean(backup.substring(backup.lastIndexOf(':') + 1));
  }

  /**
   * The no-argument constructor leaves this, which gives no name and configuration false.
   */
  private String backup = ":false";
}
