/*
 * Supplies the columns of a table whose rows are devices. Each column reaches its data through
 * getNe2DeviceExt(row): the display name column reads the device itself, while the ExtColumn
 * subclasses read the communication settings, the software manager or a job status slot of the
 * device's extension. A device without an extension shows empty cells in all extension columns
 * instead of failing.
 */
package com.prirara.nE2Link.ui;

import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.jobs.IStatusJob;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.workbench.component.table.ComponentTableModel;

/**
 * Rows are devices, the parents of a BNe2DeviceExt; the columns show the device and what its
 * first BNe2DeviceExt holds.
 */
public class Ne2DeviceExtParentTableModel
  extends ComponentTableModel
{
  public Ne2DeviceExtParentTableModel(Column[] columns)
  {
    super(columns);
  }

  /**
   * @return the first BNe2DeviceExt of the device, or null when it has none.
   */
  public static BNe2DeviceExt getNe2DeviceExt(BComponent device)
  {
    // Only the first extension child counts; a device with several shows the first in child order.
    BNe2DeviceExt[] exts = device.getChildren(BNe2DeviceExt.class);
    return exts.length == 0 ? null : exts[0];
  }

  /** A column over the device's BNe2DeviceExt; empty for a device without one. */
  abstract static class ExtColumn
    extends Column
  {
    ExtColumn(String displayName)
    {
      super(displayName);
    }

    @Override
    public Object get(BComponent row)
    {
      BNe2DeviceExt ext = getNe2DeviceExt(row);
      // The null check is done once here, so the abstract get(ext) is always called with an
      // extension.
      return ext == null ? null : get(ext);
    }

    /**
     * Implemented by each column to pick its value from an extension that is never null.
     */
    abstract Object get(BNe2DeviceExt ext);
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
      // Reads the device row itself, so it works whether or not the device has an extension.
      return row.getDisplayName(null);
    }
  }

  public static class CommSettingsStatusIconCol
    extends ExtColumn
  {
    public CommSettingsStatusIconCol(String displayName)
    {
      super(displayName);
    }

    @Override
    Object get(BNe2DeviceExt ext)
    {
      // An icon value; the table's cell renderer shows it without text.
      return ext.getConnectionIcon();
    }
  }

  public static class CommSettingsStatusTextCol
    extends ExtColumn
  {
    public CommSettingsStatusTextCol(String displayName)
    {
      super(displayName);
    }

    @Override
    Object get(BNe2DeviceExt ext)
    {
      // The application loading flag is passed so the status text can reflect a load in progress.
      return ext.getConfig().getCommunicationSettings().getStatus().getDisplayText(ext.getApplicationIsLoading());
    }
  }

  public static class CommSettingsAddressCol
    extends ExtColumn
  {
    public CommSettingsAddressCol(String displayName)
    {
      super(displayName);
    }

    @Override
    Object get(BNe2DeviceExt ext)
    {
      // The address held in the communication settings of the extension's configuration.
      return ext.getConfig().getCommunicationSettings().getAddress();
    }
  }

  /** A property of the BSoftwareManager of the device's BNe2DeviceExt. */
  public static class SoftwareManagerPropColI
    extends ExtColumn
  {
    public SoftwareManagerPropColI(String displayName, Property prop)
    {
      super(displayName);
      // The software manager property this column shows, fixed when the column is built.
      this.prop = prop;
    }

    @Override
    Object get(BNe2DeviceExt ext)
    {
      // Reads the chosen property from the extension's software manager.
      return ext.getSoftwareManager().get(prop);
    }

    private final Property prop;
  }

  /** The job's status slot on the device's BNe2DeviceExt. */
  public static class Ne2DeviceExtJobStatusCol
    extends ExtColumn
  {
    public Ne2DeviceExtJobStatusCol(String displayName, IStatusJob job)
    {
      super(displayName);
      this.job = job;
    }

    @Override
    Object get(BNe2DeviceExt ext)
    {
      // Each job names the status slot it writes on the extension, so one column class serves
      // every job.
      return ext.get(job.getStatusPropName());
    }

    private final IStatusJob job;
  }
}
