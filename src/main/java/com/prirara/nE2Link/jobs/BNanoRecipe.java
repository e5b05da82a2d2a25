/*
 * Pairs a discovered type name with the ordered device actions that create such an object. The
 * executor job picks the first recipe whose isValidFor accepts an object, then runs its actions
 * one by one on the target.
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
 * How to add a discovered object of one type: the device actions to run for it.
 */
@NiagaraType
@NiagaraProperties({
  // Compared verbatim with the object's "DiscoveredType" key, so case and spacing must match.
  @NiagaraProperty(name = "discoveredType", type = "String", defaultValue = "\"\""),
  @NiagaraProperty(name = "recipeActions", type = "BNanoRecipeActions", defaultValue = "new BNanoRecipeActions()")
})
public class BNanoRecipe
  extends BComponent
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  public static final Property discoveredType = newProperty(0, "", null);
  public String getDiscoveredType() { return getString(discoveredType); }
  public void setDiscoveredType(String v) { setString(discoveredType, v, null); }

  public static final Property recipeActions = newProperty(0, new BNanoRecipeActions(), null);
  public BNanoRecipeActions getRecipeActions() { return (BNanoRecipeActions)get(recipeActions); }
  public void setRecipeActions(BNanoRecipeActions v) { set(recipeActions, v, null); }

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoRecipe.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  /** The key of a discovered object that names its type. */
  public static final String TYPE_KEY = "DiscoveredType";

  public BNanoRecipe()
  {
  }

  public BNanoRecipe(String discoveredType, BNanoRecipeActions actions)
  {
    setDiscoveredType(discoveredType);
    // The given actions become this recipe's recipeActions child.
    setRecipeActions(actions);
  }

  /**
   * @return whether the object is of this recipe's discovered type.
   */
  public boolean isValidFor(BDiscoveredNanoObject object)
  {
    BValue type = object.get(TYPE_KEY);
    // Example: an object whose key holds "ControlGear" matches only a recipe with discoveredType
    // "ControlGear"; an object without the key never matches, and a non-string key compares by its
    // text.
    return type != null && type.toString().equals(getDiscoveredType());
  }
}
