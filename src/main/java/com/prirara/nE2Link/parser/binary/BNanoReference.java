/*
 * A struct with no properties of its own, so every instance carries only its type. That type alone
 * is what sets a reference slot's value apart.
 */
package com.prirara.nE2Link.parser.binary;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BStruct;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Value of a nano "reference" slot: a void slot that only marks a place links can refer to.
 */
@NiagaraType
public class BNanoReference
  extends BStruct
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoReference.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
