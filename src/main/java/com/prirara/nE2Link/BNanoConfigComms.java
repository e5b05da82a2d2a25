package com.prirara.nE2Link;

import com.prirara.nE2Link.notifications.BRefreshNotification;
import com.prirara.nE2Link.notifications.BRefreshTargets;
import com.prirara.nE2Link.utils.BConnectionStatus;
import com.prirara.nE2Link.utils.BSoftwareManager;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComplex;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Connection settings for the controller. Status is READONLY and TRANSIENT, so it is never saved
 * and resets to its default after a restart. DEFAULT_IP equals the ipAddress default.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(
    name = "ipAddress",
    type = "String",
    defaultValue = "\"192.168.1.123\""
  ),
  @NiagaraProperty(
    name = "port",
    type = "int",
    defaultValue = "88"
  ),
  @NiagaraProperty(
    name = "status",
    type = "BConnectionStatus",
    defaultValue = "BConnectionStatus.DEFAULT",
    flags = Flags.READONLY | Flags.TRANSIENT
  ),
  @NiagaraProperty(
    name = "rememberIpAddress",
    type = "boolean",
    defaultValue = "true",
    flags = Flags.HIDDEN
  )
})
public class BNanoConfigComms
  extends BConfig
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "ipAddress"

  /**
   * Slot for the {@code ipAddress} property.
   * @see #getIpAddress
   * @see #setIpAddress
   */
  public static final Property ipAddress = newProperty(0, "192.168.1.123", null);

  /**
   * Get the {@code ipAddress} property.
   * @see #ipAddress
   */
  public String getIpAddress() { return getString(ipAddress); }

  /**
   * Set the {@code ipAddress} property.
   * @see #ipAddress
   */
  public void setIpAddress(String v) { setString(ipAddress, v, null); }

  //endregion Property "ipAddress"

  //region Property "port"

  /**
   * Slot for the {@code port} property.
   * @see #getPort
   * @see #setPort
   */
  public static final Property port = newProperty(0, 88, null);

  /**
   * Get the {@code port} property.
   * @see #port
   */
  public int getPort() { return getInt(port); }

  /**
   * Set the {@code port} property.
   * @see #port
   */
  public void setPort(int v) { setInt(port, v, null); }

  //endregion Property "port"

  //region Property "status"

  /**
   * Slot for the {@code status} property.
   * @see #getStatus
   * @see #setStatus
   */
  public static final Property status = newProperty(Flags.READONLY | Flags.TRANSIENT, BConnectionStatus.DEFAULT, null);

  /**
   * Get the {@code status} property.
   * @see #status
   */
  public BConnectionStatus getStatus() { return (BConnectionStatus)get(status); }

  /**
   * Set the {@code status} property.
   * @see #status
   */
  public void setStatus(BConnectionStatus v) { set(status, v, null); }

  //endregion Property "status"

  //region Property "rememberIpAddress"

  /**
   * Slot for the {@code rememberIpAddress} property.
   * @see #getRememberIpAddress
   * @see #setRememberIpAddress
   */
  public static final Property rememberIpAddress = newProperty(Flags.HIDDEN, true, null);

  /**
   * Get the {@code rememberIpAddress} property.
   * @see #rememberIpAddress
   */
  public boolean getRememberIpAddress() { return getBoolean(rememberIpAddress); }

  /**
   * Set the {@code rememberIpAddress} property.
   * @see #rememberIpAddress
   */
  public void setRememberIpAddress(boolean v) { setBoolean(rememberIpAddress, v, null); }

  //endregion Property "rememberIpAddress"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoConfigComms.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  /**
  * Fixed IP address of the controller for USB connections.
  */
  public static String USB_FIXED_IP = "169.254.1.123";

  /**
    * Default IP address of the controller.
    */
  public static final String DEFAULT_IP = "192.168.1.123";

  /**
   * {@inheritDoc}
   *
   */
  @Override
  public void started()
    throws
      Exception
  {
    // Pushes the stored address and port to the software manager at start. This needs a
    // BNe2DeviceExt ancestor.
    super.started();
    BSoftwareManager softwareManager = getNe2DeviceExt().getSoftwareManager();
    softwareManager.setIpAddress(getIpAddress());
    softwareManager.setIFnetPort(getPort());
  }

  @Override
  public void changed(Property property, Context context)
  {
    // Ignores changes made before start, such as values set while decoding. started() pushes the
    // final values.
    if (!isRunning()) return;

    BSoftwareManager softwareManager = getNe2DeviceExt().getSoftwareManager();
    if (property.equals(ipAddress))
    {
      softwareManager.setIpAddress(getIpAddress());
    }
    if (property.equals(port))
    {
      softwareManager.setIFnetPort(getPort());
    }
    if (property.equals(status))
    {
      BNe2DeviceExt ne2DeviceExt = getNe2DeviceExt();
      ne2DeviceExt.setIcon(ne2DeviceExt.getConnectionIcon());
      if (getStatus().getOrdinal() == BConnectionStatus.CONNECTED ||
        getStatus().getOrdinal() == BConnectionStatus.CONNECTED_USB)
      {
        ne2DeviceExt.doStartAutoDisconnect(context);
      }
      else
      {
        ne2DeviceExt.doCancelAutoDisconnect(context);
      }
    }

    // raise a refresh notification for the device extension
    BRefreshNotification treeNodeRefresh = BRefreshNotification.make(BRefreshTargets.make(BRefreshTargets.NAV_TREE | BRefreshTargets.WIRE_SHEET | BRefreshTargets.PROPERTY_SHEET), getNe2DeviceExt(), "from [BNanoConfigComms.changed]");
    treeNodeRefresh.raise(context);

    // The superclass is notified only after the software manager and auto disconnect have been
    // updated.
    super.changed(property, context);
  }

  /**
   * @return the address as ipAddress:port.
   * @see #ipAddress
   * @see #port
   */
  public String getAddress()
  {
    return getIpAddress() + ":" + getPort();
  }

  private BNe2DeviceExt getNe2DeviceExt()
  {
    // The ancestor walk runs only while no extension is cached. If none is found, it runs again on
    // the next call.
    if (ne2DeviceExt == null)
    {
      BComplex parent = getParent();
      while (parent != null)
      {
        if (parent instanceof BNe2DeviceExt)
        {
          ne2DeviceExt = (BNe2DeviceExt)parent;
          break;
        }
        parent = parent.getParent();
      }
    }

    return ne2DeviceExt;
  }

  // Package-private cache filled by the lookup above. It is never cleared, so moving the component
  // under another extension keeps the old one.
  BNe2DeviceExt ne2DeviceExt = null;
}
