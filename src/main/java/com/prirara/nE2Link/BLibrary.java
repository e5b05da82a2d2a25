/*
 * Describes one controller library: its numeric id, its version and, as children, the template
 * components built from its schemas; the device extension fills all of these while loading.
 */
package com.prirara.nE2Link;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A library of the controller ("Library.Core", ...): one template component per type it offers.
 */
@NiagaraType
@NiagaraProperties({
  // Both properties are read-only and are set only when the libraries are loaded. The library id
  // stays -1 until then, and makeInstance matches an instance record's library byte against it to
  // find the template.
  @NiagaraProperty(name = "libraryId", type = "int", defaultValue = "-1", flags = Flags.READONLY),
  @NiagaraProperty(name = "version", type = "String", defaultValue = "\"\"", flags = Flags.READONLY)
})
public class BLibrary
  extends BNanoBaseNamed
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  public static final Property libraryId = newProperty(Flags.READONLY, -1, null);
  public int getLibraryId() { return getInt(libraryId); }
  public void setLibraryId(int v) { setInt(libraryId, v, null); }

  public static final Property version = newProperty(Flags.READONLY, "", null);
  public String getVersion() { return getString(version); }
  public void setVersion(String v) { setString(version, v, null); }

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLibrary.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
