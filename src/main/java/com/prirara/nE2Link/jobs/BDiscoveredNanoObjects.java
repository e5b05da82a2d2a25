/*
 * Collects discovered objects as unnamed dynamic children of one container, which the recipe
 * executor job walks in slot order.
 */
package com.prirara.nE2Link.jobs;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The objects of a discovery result, one dynamic property each.
 */
@NiagaraType
public class BDiscoveredNanoObjects
  extends BComponent
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDiscoveredNanoObjects.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public BDiscoveredNanoObjects()
  {
  }

  /**
   * Adds the object, or a copy of it when it already belongs to another result.
   */
  public Property add(BDiscoveredNanoObject object)
  {
    // A component may have only one parent, so an object already placed elsewhere is copied; the
    // null name lets the container generate a unique slot name.
    return add(null, object.getParent() == null ? object : object.newCopy());
  }
}
