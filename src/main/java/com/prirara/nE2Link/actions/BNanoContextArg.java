/*
 * Holds the Context shared by every nano argument struct; subclasses pass it up through the
 * one-argument constructor and the device extension reads it back with getContext.
 */
package com.prirara.nE2Link.actions;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BStruct;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Base of the argument objects handed to the device extension; keeps the caller's context.
 */
@NiagaraType
public class BNanoContextArg
  extends BStruct
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoContextArg.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public BNanoContextArg()
  {
  }

  /**
   * The context may be null, which is what BNanoAction passes when it invokes.
   */
  public BNanoContextArg(Context context)
  {
    this.context = context;
  }

  public Context getContext()
  {
    return context;
  }

  /**
   * Stays null when built through the no-argument constructor.
   */
  private Context context;
}
