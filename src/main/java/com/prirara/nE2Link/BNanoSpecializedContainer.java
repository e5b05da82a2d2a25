/*
 * A container of services or system components on the controller, a plain nano container.
 */
package com.prirara.nE2Link;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Nano component for a container of services or system components.
 */
@NiagaraType
public class BNanoSpecializedContainer
  extends BNanoContainer
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoSpecializedContainer.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
