/*
 * A nano component with one extra property, the password, which defaults to the empty
 * BNanoPassword. The three-argument constructor fills the name, password and library flag in one
 * step.
 */
package com.prirara.nE2Link.security;

import com.prirara.nE2Link.BNanoComponent;

import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A user of the controller: its name is the nano name. As a setting of a device extension it also
 * holds the password to log in with.
 */
@NiagaraType
@NiagaraProperty(name = "password", type = "BNanoPassword", defaultValue = "BNanoPassword.DEFAULT")
public class BNanoUser
  extends BNanoComponent
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  public static final Property password = newProperty(0, BNanoPassword.DEFAULT, null);
  public BNanoPassword getPassword() { return (BNanoPassword)get(password); }
  public void setPassword(BNanoPassword v) { set(password, v, null); }

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoUser.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public BNanoUser()
  {
  }

  public BNanoUser(String name, String password, boolean isLibraryComponent)
  {
    // The name and library flag are set through setters inherited from BNanoComponent.
    setNanoName(name);
    // The plain text passes through BNanoPassword.make, so an empty password becomes the shared
    // DEFAULT and a null one throws.
    setPassword(BNanoPassword.make(password));
    setIsLibraryComponent(isLibraryComponent);
  }
}
