/*
 * A status numeric type of its own for nano "double" slots. It keeps the constructors of
 * BStatusNumeric, so it can be created with a value alone or with a value and a status.
 */
package com.prirara.nE2Link;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Status numeric value of a nano "double" slot.
 */
@NiagaraType
public class BNanoStatusNumeric
  extends BStatusNumeric
{
  public BNanoStatusNumeric()
  {
  }

  public BNanoStatusNumeric(double value)
  {
    super(value);
  }

  public BNanoStatusNumeric(double value, BStatus status)
  {
    super(value, status);
  }

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoStatusNumeric.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
