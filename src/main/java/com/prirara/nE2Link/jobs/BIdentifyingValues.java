/*
 * Groups the identifying values of one recipe action as unnamed children. exists takes the
 * components already present and reports a match only when a single component satisfies every
 * value.
 */
package com.prirara.nE2Link.jobs;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The values that identify the component a recipe action makes: a component with all of them is
 * the discovered object, already added.
 */
@NiagaraType
public class BIdentifyingValues
  extends BComponent
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BIdentifyingValues.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public BIdentifyingValues()
  {
  }

  public Property add(BIdentifyingValue value)
  {
    // A null name lets the component pick a unique slot name.
    return add(null, value);
  }

  /**
   * @return whether one of the existing components matches every identifying value for the
   * candidate (a discovered object).
   */
  public boolean exists(BComponent[] existing, BComponent candidate)
  {
    BIdentifyingValue[] values = getChildren(BIdentifyingValue.class);
    // With no identifying values nothing can be shown to exist, so the object is always treated as
    // new.
    if (values.length == 0) return false;
    for (BComponent component : existing)
    {
      boolean all = true;
      // The && short-circuits, so after the first failing value no further matches call runs and
      // no further scripts are evaluated.
      for (BIdentifyingValue value : values) all = all && value.matches(component, candidate);
      // Example: with values A and B, a component holding A but not B fails, and the next one
      // holding both returns true.
      if (all) return true;
    }
    return false;
  }
}
