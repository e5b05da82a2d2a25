/*
 * Packs one slot change for the device extension: the component, the slot, the values before and
 * after, and the caller's context. All are fixed at construction and read back through getters.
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
 * One change of a nano slot, on its way to the controller: the component, the slot, and the old and new value.
 */
@NiagaraType
public class BNanoPropertyChangedArg
  extends BNanoContextArg
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoPropertyChangedArg.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public BNanoPropertyChangedArg()
  {
  }

  /**
   * Both values are stored as given, so the reader can compare the old and new value or send only
   * the new one.
   */
  public BNanoPropertyChangedArg(BNanoBaseComponent source, Property property, BValue oldValue, BValue newValue, Context context)
  {
    super(context);
    this.source = source;
    this.property = property;
    this.oldValue = oldValue;
    this.newValue = newValue;
  }

  public BNanoBaseComponent getSource()
  {
    return source;
  }

  public Property getProperty()
  {
    return property;
  }

  public BValue getOldValue()
  {
    return oldValue;
  }

  public BValue getNewValue()
  {
    return newValue;
  }

  /**
   * All four fields stay null when built through the no-argument constructor.
   */
  private BValue oldValue;
  private BValue newValue;
  private BNanoBaseComponent source;
  private Property property;
}
