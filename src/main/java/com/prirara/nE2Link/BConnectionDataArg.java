package com.prirara.nE2Link;

import com.prirara.nE2Link.actions.BNanoContextArg;
import com.prirara.nE2Link.security.BNanoPassword;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Argument object carrying the connection settings an action needs: address, port, credentials and
 * the remember and behaviour switches. The ipAddress, port and rememberIpAddress defaults are the
 * same as those of BNanoConfigComms, so change both classes together.
 */
@NiagaraType
@NiagaraProperties({
  // READONLY properties cannot be edited on the property sheet, but their generated setters still
  // work from code. HIDDEN properties are not shown at all. Each of these flagged switches
  // defaults to true, so a fresh argument enables every behaviour unless code clears it.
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
    name = "userName",
    type = "String",
    defaultValue = "admin"
  ),
  @NiagaraProperty(
    name = "password",
    type = "BNanoPassword",
    defaultValue = "BNanoPassword.DEFAULT"
  ),
  @NiagaraProperty(
    name = "rememberUserAndPassword",
    type = "boolean",
    defaultValue = "true"
  ),
  @NiagaraProperty(
    name = "rememberIpAddress",
    type = "boolean",
    defaultValue = "true",
    flags = Flags.HIDDEN
  ),
  @NiagaraProperty(
    name = "reloadApplication",
    type = "boolean",
    defaultValue = "true",
    flags = Flags.READONLY
  ),
  @NiagaraProperty(
    name = "notifyOnConnectionDrop",
    type = "boolean",
    defaultValue = "true",
    flags = Flags.READONLY | Flags.HIDDEN
  ),
  @NiagaraProperty(
    name = "enforcePasswordChange",
    type = "boolean",
    defaultValue = "true",
    flags = Flags.READONLY | Flags.HIDDEN
  )
})
public class BConnectionDataArg
  extends BNanoContextArg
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

  //region Property "userName"

  /**
   * Slot for the {@code userName} property.
   * @see #getUserName
   * @see #setUserName
   */
  public static final Property userName = newProperty(0, "admin", null);

  /**
   * Get the {@code userName} property.
   * @see #userName
   */
  public String getUserName() { return getString(userName); }

  /**
   * Set the {@code userName} property.
   * @see #userName
   */
  public void setUserName(String v) { setString(userName, v, null); }

  //endregion Property "userName"

  //region Property "password"

  /**
   * Slot for the {@code password} property.
   * @see #getPassword
   * @see #setPassword
   */
  public static final Property password = newProperty(0, BNanoPassword.DEFAULT, null);

  /**
   * Get the {@code password} property.
   * @see #password
   */
  public BNanoPassword getPassword() { return (BNanoPassword)get(password); }

  /**
   * Set the {@code password} property.
   * @see #password
   */
  public void setPassword(BNanoPassword v) { set(password, v, null); }

  //endregion Property "password"

  //region Property "rememberUserAndPassword"

  /**
   * Slot for the {@code rememberUserAndPassword} property.
   * @see #getRememberUserAndPassword
   * @see #setRememberUserAndPassword
   */
  public static final Property rememberUserAndPassword = newProperty(0, true, null);

  /**
   * Get the {@code rememberUserAndPassword} property.
   * @see #rememberUserAndPassword
   */
  public boolean getRememberUserAndPassword() { return getBoolean(rememberUserAndPassword); }

  /**
   * Set the {@code rememberUserAndPassword} property.
   * @see #rememberUserAndPassword
   */
  public void setRememberUserAndPassword(boolean v) { setBoolean(rememberUserAndPassword, v, null); }

  //endregion Property "rememberUserAndPassword"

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

  //region Property "reloadApplication"

  /**
   * Slot for the {@code reloadApplication} property.
   * @see #getReloadApplication
   * @see #setReloadApplication
   */
  public static final Property reloadApplication = newProperty(Flags.READONLY, true, null);

  /**
   * Get the {@code reloadApplication} property.
   * @see #reloadApplication
   */
  public boolean getReloadApplication() { return getBoolean(reloadApplication); }

  /**
   * Set the {@code reloadApplication} property.
   * @see #reloadApplication
   */
  public void setReloadApplication(boolean v) { setBoolean(reloadApplication, v, null); }

  //endregion Property "reloadApplication"

  //region Property "notifyOnConnectionDrop"

  /**
   * Slot for the {@code notifyOnConnectionDrop} property.
   * @see #getNotifyOnConnectionDrop
   * @see #setNotifyOnConnectionDrop
   */
  public static final Property notifyOnConnectionDrop = newProperty(Flags.READONLY | Flags.HIDDEN, true, null);

  /**
   * Get the {@code notifyOnConnectionDrop} property.
   * @see #notifyOnConnectionDrop
   */
  public boolean getNotifyOnConnectionDrop() { return getBoolean(notifyOnConnectionDrop); }

  /**
   * Set the {@code notifyOnConnectionDrop} property.
   * @see #notifyOnConnectionDrop
   */
  public void setNotifyOnConnectionDrop(boolean v) { setBoolean(notifyOnConnectionDrop, v, null); }

  //endregion Property "notifyOnConnectionDrop"

  //region Property "enforcePasswordChange"

  /**
   * Slot for the {@code enforcePasswordChange} property.
   * @see #getEnforcePasswordChange
   * @see #setEnforcePasswordChange
   */
  public static final Property enforcePasswordChange = newProperty(Flags.READONLY | Flags.HIDDEN, true, null);

  /**
   * Get the {@code enforcePasswordChange} property.
   * @see #enforcePasswordChange
   */
  public boolean getEnforcePasswordChange() { return getBoolean(enforcePasswordChange); }

  /**
   * Set the {@code enforcePasswordChange} property.
   * @see #enforcePasswordChange
   */
  public void setEnforcePasswordChange(boolean v) { setBoolean(enforcePasswordChange, v, null); }

  //endregion Property "enforcePasswordChange"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  // Static fields initialise in textual order, so TYPE is ready before any code after this line
  // reads it.
  public static final Type TYPE = Sys.loadType(BConnectionDataArg.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  /**
   * @return the address as ipAddress:port.
   * @see #ipAddress
   * @see #port
   */
  public String getAddress() {
    return getIpAddress() + ":" + getPort();
  }

  /**
   * Same value as {@link BNanoConfigComms#USB_FIXED_IP}.
   */
  public static String USB_FIXED_IP = BNanoConfigComms.USB_FIXED_IP;
}
