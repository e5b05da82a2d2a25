/*
 * A component of read-only properties describing one controller and its address. Code fills them
 * through the generated setters, and the service view's table reads four of them by their Property
 * constants. versionGreaterThan compares the stored OS version using javax.baja.util.Version
 * ordering.
 */
package com.prirara.nE2Link.utils;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Version;

/**
 * What the controller reported about itself at login, and the endpoint it is reached at.
 */
@NiagaraType
@NiagaraProperties({
  // All are flagged READONLY, so they cannot be edited in the property sheet, though the setters
  // still write them.
  @NiagaraProperty(name = "deviceName", type = "String", defaultValue = "\"\"", flags = Flags.READONLY),
  @NiagaraProperty(name = "model", type = "String", defaultValue = "\"\"", flags = Flags.READONLY),
  @NiagaraProperty(name = "serialNumber", type = "double", defaultValue = "0", flags = Flags.READONLY),
  @NiagaraProperty(name = "oSVersion", type = "String", defaultValue = "\"\"", flags = Flags.READONLY),
  @NiagaraProperty(name = "ipAddress", type = "String", defaultValue = "\"\"", flags = Flags.READONLY),
  @NiagaraProperty(name = "iFnetPort", type = "int", defaultValue = "0", flags = Flags.READONLY)
})
public class BSoftwareManager
  extends BComponent
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  public static final Property deviceName = newProperty(Flags.READONLY, "", null);
  public String getDeviceName() { return getString(deviceName); }
  public void setDeviceName(String v) { setString(deviceName, v, null); }

  public static final Property model = newProperty(Flags.READONLY, "", null);
  public String getModel() { return getString(model); }
  public void setModel(String v) { setString(model, v, null); }

  public static final Property serialNumber = newProperty(Flags.READONLY, 0.0, null);
  public double getSerialNumber() { return getDouble(serialNumber); }
  public void setSerialNumber(double v) { setDouble(serialNumber, v, null); }

  public static final Property oSVersion = newProperty(Flags.READONLY, "", null);
  public String getOSVersion() { return getString(oSVersion); }
  public void setOSVersion(String v) { setString(oSVersion, v, null); }

  public static final Property ipAddress = newProperty(Flags.READONLY, "", null);
  public String getIpAddress() { return getString(ipAddress); }
  public void setIpAddress(String v) { setString(ipAddress, v, null); }

  public static final Property iFnetPort = newProperty(Flags.READONLY, 0, null);
  public int getIFnetPort() { return getInt(iFnetPort); }
  public void setIFnetPort(int v) { setInt(iFnetPort, v, null); }

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSoftwareManager.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  /**
   * @return true when the controller's OS version is strictly greater than the dotted version.
   */
  public boolean versionGreaterThan(String version)
  {
    // An empty OS version returns false before any parsing, so a device that never reported counts
    // as not newer than anything. Otherwise both strings are parsed as dotted versions. For
    // example, "1.8.0.10000" against "1.7.5" compares 8 with 7 and returns true, while equal
    // versions return false because the test is strictly greater.
    return !getOSVersion().isEmpty() && new Version(getOSVersion()).compareTo(new Version(version)) > 0;
  }
}
