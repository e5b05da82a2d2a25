/*
 * Declares a Niagara component type with no slots and no behaviour of its own beyond registering
 * its Type, so a device is recognised as reached over USB only by being of this type.
 */
package com.prirara.nE2Link.services;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A device reached over USB: the jobs connect its BNe2DeviceExt at the controller's fixed USB
 * address.
 */
@NiagaraType
public class BNe2UsbDevice
  extends BComponent
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNe2UsbDevice.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
