/*
 * Boolean-parameter form of BNanoAction: invoke is inherited unchanged, so the BBoolean the user
 * enters reaches the controller as the invocation argument.
 */
package com.prirara.nE2Link.actions;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Value of a nano action slot with a boolean parameter.
 */
@NiagaraType
public class BNanoBooleanAction
  extends BNanoAction
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoBooleanAction.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  @Override
  public Type getParameterType()
  {
    return BBoolean.TYPE;
  }

  @Override
  public BValue getParameterDefault()
  {
    // An argument the user leaves untouched starts as false.
    return BBoolean.FALSE;
  }
}
