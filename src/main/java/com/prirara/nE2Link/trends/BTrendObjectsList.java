/*
 * Holds the listed trends as dynamic children, so rebuilding the list means calling clearAll and
 * then adding each trend again.
 */
package com.prirara.nE2Link.trends;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The trends of a controller, one child per trend, so each can be resolved by its ord.
 */
@NiagaraType
public class BTrendObjectsList
  extends BComponent
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTrendObjectsList.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public void clearAll()
  {
    // Removes every dynamic child, which includes all trends added through addTrendObject; frozen
    // slots stay.
    for (Property p : getDynamicPropertiesArray())
    {
      remove(p);
    }
  }

  public Property addTrendObject(BTrendObject trendObject)
  {
    // The trailing '?' asks the component to choose a unique name (trend, trend1, ...), so any
    // number of trends can be added.
    return add("trend?", trendObject);
  }
}
