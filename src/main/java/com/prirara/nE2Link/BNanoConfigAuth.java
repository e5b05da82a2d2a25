package com.prirara.nE2Link;

import com.prirara.nE2Link.security.BNanoUser;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Authentication settings for the controller connection.
 */
@NiagaraType
@NiagaraProperties({
  // By default the user is "admin" with an empty password string. Saved stations keep whatever
  // user was stored, not this default.
  @NiagaraProperty(
    name = "user",
    type = "BNanoUser",
    defaultValue = "new BNanoUser(\"admin\", \"\",true)"
  ),
  @NiagaraProperty(
    name = "rememberUserAndPassword",
    type = "boolean",
    defaultValue = "true"
  )
})
public class BNanoConfigAuth
	extends BConfig
{
   /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
   
   //region Property "user"
   
   /**
    * Slot for the {@code user} property.
    * @see #getUser
    * @see #setUser
    */
   public static final Property user = newProperty(0, new BNanoUser("admin", "",true), null);
   
   /**
    * Get the {@code user} property.
    * @see #user
    */
   public BNanoUser getUser() { return (BNanoUser)get(user); }
   
   /**
    * Set the {@code user} property.
    * @see #user
    */
   public void setUser(BNanoUser v) { set(user, v, null); }
   
   //endregion Property "user"
   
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


   
   //region Type
   
   @Override
   public Type getType() { return TYPE; }
   // Static fields initialise in order, so TYPE is ready before any later static code reads it.
   public static final Type TYPE = Sys.loadType(BNanoConfigAuth.class);

}
