/*
 * Holds one discovered object as a bare component whose dynamic properties carry its keys. Recipes
 * read the type key from it, and scripts read any key by slot name, so the property names must be
 * the escaped key names.
 */
package com.prirara.nE2Link.jobs;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * An object a discovery found: one dynamic property per key of its entry in the discovery file.
 */
@NiagaraType
public class BDiscoveredNanoObject
  extends BComponent
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDiscoveredNanoObject.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public BDiscoveredNanoObject()
  {
  }
}
