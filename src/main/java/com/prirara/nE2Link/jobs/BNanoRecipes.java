/*
 * Holds the recipes of one discovery as unnamed children, together with the ORD of the component
 * their actions run on. The executor job resolves that ORD and scans the recipes by index in slot
 * order.
 */
package com.prirara.nE2Link.jobs;

import com.prirara.nE2Link.BNanoBaseComponent;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The recipes of a discovery file, with the component they run their actions on (the discovery
 * target).
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(name = "targetOrd", type = "BOrd", defaultValue = "BOrd.NULL")
})
public class BNanoRecipes
  extends BComponent
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  public static final Property targetOrd = newProperty(0, BOrd.NULL, null);
  public BOrd getTargetOrd() { return (BOrd)get(targetOrd); }
  public void setTargetOrd(BOrd v) { set(targetOrd, v, null); }

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoRecipes.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public BNanoRecipes()
  {
  }

  public BNanoRecipes(BNanoBaseComponent target)
  {
    // The handle ORD follows the component by its handle rather than its path, so renaming or
    // moving the target keeps it resolvable.
    setTargetOrd(target.getHandleOrd());
  }

  public Property add(BNanoRecipe recipe)
  {
    // A null name lets the component pick a unique slot name.
    return add(null, recipe);
  }

  public int length()
  {
    // Only BNanoRecipe children count, so targetOrd is never treated as a recipe.
    return getChildren(BNanoRecipe.class).length;
  }

  public BNanoRecipe getItem(int index)
  {
    return getChildren(BNanoRecipe.class)[index];
  }
}
