/*
 * Carries the guid of a trend and a stamp in milliseconds as one struct, so a removal request can
 * be passed around and stored as a single value. Both fields start at their defaults: an empty
 * guid and a stamp of -1, which is the value for deleting all records of the trend.
 */
package com.prirara.nE2Link.trends;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Which records of a trend to delete on the controller: those of that guid older than the stamp
 * (milliseconds), or all of them for -1.
 */
@NiagaraType
@NiagaraProperties({
  // The guid names the trend whose records are removed.
  @NiagaraProperty(name = "guid", type = "String", defaultValue = "\"\""),
  @NiagaraProperty(name = "startedStampRemoving", type = "long", defaultValue = "-1")
})
public class BTrendRemovingArgs
  extends BStruct
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  public static final Property guid = newProperty(0, "", null);
  public String getGuid() { return getString(guid); }
  public void setGuid(String v) { setString(guid, v, null); }

  // Records older than this stamp are removed; -1 selects all of them.
  public static final Property startedStampRemoving = newProperty(0, -1L, null);
  public long getStartedStampRemoving() { return getLong(startedStampRemoving); }
  public void setStartedStampRemoving(long v) { setLong(startedStampRemoving, v, null); }

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTrendRemovingArgs.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
