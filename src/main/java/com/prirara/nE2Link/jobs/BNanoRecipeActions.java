/*
 * Keeps a recipe's actions as unnamed children; length and getItem give the executor job index
 * access to them in slot order.
 */
package com.prirara.nE2Link.jobs;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The actions of a recipe, in the order they run.
 */
@NiagaraType
public class BNanoRecipeActions
  extends BComponent
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoRecipeActions.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public BNanoRecipeActions()
  {
  }

  public Property add(BNanoRecipeAction action)
  {
    return add(null, action);
  }

  public int length()
  {
    // Counts only BNanoRecipeAction children, so other children are ignored by both length and
    // getItem.
    return getChildren(BNanoRecipeAction.class).length;
  }

  public BNanoRecipeAction getItem(int index)
  {
    // A fresh child array is built on every call; an index outside 0..length()-1 throws
    // ArrayIndexOutOfBoundsException.
    return getChildren(BNanoRecipeAction.class)[index];
  }
}
