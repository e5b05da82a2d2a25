/*
 * An abstract nano type that adds the read-only nanoName property, the name the controller uses
 * for a library, template or instance. The library lookups and getNanoComponentByName compare
 * against it.
 */
package com.prirara.nE2Link;

import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Nano type that carries the name the controller knows it by.
 */
@NiagaraType
@NiagaraProperty(
  name = "nanoName",
  type = "String",
  defaultValue = "\"\"",
  flags = Flags.READONLY
)
public abstract class BNanoBaseNamed
  extends BNanoBase
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "nanoName"

  public static final Property nanoName = newProperty(Flags.READONLY, "", null);
  /**
   * This name is compared exactly by the name lookups. For instances it is set from the instance
   * record, or from the unescaped slot name after a create from the station.
   */
  public String getNanoName() { return getString(nanoName); }
  public void setNanoName(String v) { setString(nanoName, v, null); }

  //endregion Property "nanoName"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoBaseNamed.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
