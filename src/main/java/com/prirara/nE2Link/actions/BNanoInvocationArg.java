/*
 * Bundles what the device extension needs to run one action: the invoked component, the slot
 * holding the action, the argument value and the caller's context. All are fixed at construction
 * and read back through getters.
 */
package com.prirara.nE2Link.actions;

import com.prirara.nE2Link.BNanoBaseComponent;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * One invocation of a nano action slot, with its argument (null for none).
 */
@NiagaraType
public class BNanoInvocationArg
  extends BNanoContextArg
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoInvocationArg.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public BNanoInvocationArg()
  {
  }

  /**
   * BNanoAction fills this with the target component, its own slot in that parent, the raw
   * argument and a null context.
   */
  public BNanoInvocationArg(BNanoBaseComponent source, Property property, BValue argument, Context context)
  {
    super(context);
    this.source = source;
    this.property = property;
    this.argument = argument;
  }

  public BNanoBaseComponent getSource()
  {
    return source;
  }

  public Property getProperty()
  {
    return property;
  }

  public BValue getArgument()
  {
    return argument;
  }

  /**
   * All three fields stay null when built through the no-argument constructor.
   */
  private BValue argument;
  private BNanoBaseComponent source;
  private Property property;
}
