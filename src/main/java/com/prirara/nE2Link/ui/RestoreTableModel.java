/*
 * Shows one backup file per row, with columns for its name, timestamp and device model. Every
 * column casts its row to BBackupFile, so the model must be loaded only with such components.
 */
package com.prirara.nE2Link.ui;

import com.prirara.nE2Link.utils.BBackupFile;

import javax.baja.sys.BComponent;
import javax.baja.workbench.component.table.ComponentTableModel;

/**
 * Rows are the stored backups (BBackupFile) a restore can choose from.
 */
public class RestoreTableModel
  extends ComponentTableModel
{
  public RestoreTableModel(Column[] columns)
  {
    super(columns);
  }

  public static class DisplayNameCol
    extends Column
  {
    public DisplayNameCol(String displayName)
    {
      super(displayName);
    }

    @Override
    public Object get(BComponent row)
    {
      // The backup's own name is shown, not the component's slot name.
      return ((BBackupFile) row).getBackupName();
    }
  }

  public static class TimestampCol
    extends Column
  {
    public TimestampCol(String displayName)
    {
      super(displayName);
    }

    @Override
    public Object get(BComponent row)
    {
      // The value shown is whatever getTimestamp returns.
      return ((BBackupFile) row).getTimestamp();
    }
  }

  public static class DeviceModelCol
    extends Column
  {
    public DeviceModelCol(String displayName)
    {
      super(displayName);
    }

    @Override
    public Object get(BComponent row)
    {
      // The device model stored with the backup.
      return ((BBackupFile) row).getDeviceModel();
    }
  }
}
