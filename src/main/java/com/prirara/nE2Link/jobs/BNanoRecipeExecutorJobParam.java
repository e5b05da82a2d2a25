/*
 * Bundles what one recipe executor job needs: the objects to add, and the recipes together with
 * their target. The constructor stores copies of both arguments, so later edits to the originals
 * do not reach a running job. The param hides itself from navigation.
 */
package com.prirara.nE2Link.jobs;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Parameters of a recipe executor job: the discovered objects to add and the recipes that add
 * them (copies, so the discovery's own result stays as it is).
 */
@NiagaraType
@NiagaraProperties({
  // The job reads only the BDiscoveredNanoObject children of this container.
  @NiagaraProperty(name = "discoveredObjects", type = "BDiscoveredNanoObjects", defaultValue = "new BDiscoveredNanoObjects()"),
  @NiagaraProperty(name = "recipes", type = "BNanoRecipes", defaultValue = "new BNanoRecipes()")
})
public class BNanoRecipeExecutorJobParam
  extends BComponent
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  public static final Property discoveredObjects = newProperty(0, new BDiscoveredNanoObjects(), null);
  public BDiscoveredNanoObjects getDiscoveredObjects() { return (BDiscoveredNanoObjects)get(discoveredObjects); }
  public void setDiscoveredObjects(BDiscoveredNanoObjects v) { set(discoveredObjects, v, null); }

  public static final Property recipes = newProperty(0, new BNanoRecipes(), null);
  public BNanoRecipes getRecipes() { return (BNanoRecipes)get(recipes); }
  public void setRecipes(BNanoRecipes v) { set(recipes, v, null); }

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoRecipeExecutorJobParam.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  @Override
  public boolean isNavChild() { return false; }

  // Leaves both containers empty and the recipes without a target ORD.
  public BNanoRecipeExecutorJobParam()
  {
  }

  public BNanoRecipeExecutorJobParam(BDiscoveredNanoObjects objects, BNanoRecipes recipes)
  {
    // newCopy also avoids reparenting a component that already has a parent, since a component can
    // have only one.
    setDiscoveredObjects((BDiscoveredNanoObjects) objects.newCopy());
    setRecipes((BNanoRecipes) recipes.newCopy());
  }
}
