/*
 * Describes one device action of a recipe. Its name selects the target's nano action, and every
 * other dynamic property except the identifying values becomes a field of that action's JSON
 * argument.
 */
package com.prirara.nE2Link.jobs;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * One device action of a recipe: its name and, as dynamic properties, its values (scalars or
 * scripts) and the "IdentifyingValues" that tell whether the object already exists.
 */
@NiagaraType
@NiagaraProperties({
  // Looked up by exact name on the target when the job runs; an unknown name stops the job.
  @NiagaraProperty(name = "actionName", type = "String", defaultValue = "\"\"")
})
public class BNanoRecipeAction
  extends BComponent
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  public static final Property actionName = newProperty(0, "", null);
  public String getActionName() { return getString(actionName); }
  public void setActionName(String v) { setString(actionName, v, null); }

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoRecipeAction.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public static final String IDENTIFYING_VALUES = "IdentifyingValues";

  public BNanoRecipeAction()
  {
  }

  public BNanoRecipeAction(String actionName)
  {
    // Values and identifying values are added afterwards as dynamic properties.
    setActionName(actionName);
  }

  /**
   * @return the identifying values of this action, or null when it has none.
   */
  public BIdentifyingValues getIdentifyingValues()
  {
    BValue values = get(IDENTIFYING_VALUES);
    // instanceof is false for null too, so a missing key and a key holding another type both give
    // null.
    return values instanceof BIdentifyingValues ? (BIdentifyingValues) values : null;
  }
}
