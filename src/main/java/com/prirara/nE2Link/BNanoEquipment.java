/*
 * An equipment of an application; being below an application is what lets it and its children be
 * moved.
 */
package com.prirara.nE2Link;

import com.prirara.nE2Link.interfaces.BINanoManagerViewContainer;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Nano component for an equipment of an application.
 */
@NiagaraType
public class BNanoEquipment
  extends BNanoComponent
  implements BINanoManagerViewContainer
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoEquipment.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
