/*
 * Gives calendars their own Niagara type while taking all slots and behavior from BNanoComponent;
 * it adds no members.
 */
package com.prirara.nE2Link.schedules;

import com.prirara.nE2Link.BNanoComponent;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Nano component for a calendar of the controller.
 */
@NiagaraType
public class BNanoCalendar
  extends BNanoComponent
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoCalendar.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
