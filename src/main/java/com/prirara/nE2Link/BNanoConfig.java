/*
 * Groups a device's communication and authentication settings as two child components. The device
 * extension reads them as connect defaults and writes them back when the user asks to remember
 * them.
 */
package com.prirara.nE2Link;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Settings of a device extension: how to reach the controller and whom to log in as.
 */
@NiagaraType
@NiagaraProperties({
  // The communication settings hold the address, port, "remember" choice and connection status
  // that connect reads and updates.
  @NiagaraProperty(name = "communicationSettings", type = "BNanoConfigComms", defaultValue = "new BNanoConfigComms()"),
  @NiagaraProperty(name = "authenticationSettings", type = "BNanoConfigAuth", defaultValue = "new BNanoConfigAuth()")
})
public class BNanoConfig
  extends BComponent
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  public static final Property communicationSettings = newProperty(0, new BNanoConfigComms(), null);
  public BNanoConfigComms getCommunicationSettings() { return (BNanoConfigComms)get(communicationSettings); }
  public void setCommunicationSettings(BNanoConfigComms v) { set(communicationSettings, v, null); }

  // The authentication settings hold the user whose nano name and password
  // getActionParameterDefault offers. A successful login with "remember" checked writes them here,
  // and doVerifyPasswordChange requires the password to be non-empty.
  public static final Property authenticationSettings = newProperty(0, new BNanoConfigAuth(), null);
  public BNanoConfigAuth getAuthenticationSettings() { return (BNanoConfigAuth)get(authenticationSettings); }
  public void setAuthenticationSettings(BNanoConfigAuth v) { set(authenticationSettings, v, null); }

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoConfig.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
