/*
 * Holds the trend's display name and guid as plain string properties; both default to "", so a
 * fresh object identifies no trend until both are set. Instances are added as children of
 * BTrendObjectsList, one per trend.
 */
package com.prirara.nE2Link.trends;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * One trend of the controller as listed for the trends view: its display name and guid.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(name = "trendName", type = "String", defaultValue = "\"\""),
  @NiagaraProperty(name = "guid", type = "String", defaultValue = "\"\"")
})
public class BTrendObject
  extends BComponent
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  public static final Property trendName = newProperty(0, "", null);
  // The name shown for the trend in the trends view.
  public String getTrendName() { return getString(trendName); }
  public void setTrendName(String v) { setString(trendName, v, null); }

  public static final Property guid = newProperty(0, "", null);
  // The guid that identifies the trend, the same kind of key BTrendRemovingArgs uses to select
  // records to delete.
  public String getGuid() { return getString(guid); }
  public void setGuid(String v) { setString(guid, v, null); }

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTrendObject.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
