/*
 * Holds the libraries read from the controller, each one a child holding its template components.
 * The two lookups search every library's templates in child order and return the first template
 * whose type id or full nano name matches, or null when none does.
 */
package com.prirara.nE2Link;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BInteger;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The libraries of the controller, with lookups of their template components.
 */
@NiagaraType
public class BLibraries
  extends BNanoBase
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLibraries.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  /**
   * @return the template of that type id, or null.
   */
  public BNanoBaseComponent getComponentByTypeId(BInteger typeId)
  {
    for (BLibrary library : getChildren(BLibrary.class))
    {
      for (BNanoBaseComponent template : library.getChildren(BNanoBaseComponent.class))
      {
        // Only the type id is compared, not the library id, so if two libraries use the same type
        // id, the template of the earlier library in child order is returned.
        if (template.getTypeId() == typeId.getInt()) return template;
      }
    }
    return null;
  }

  /**
   * @return the template whose full nano name is given ("Library.Core.AnalogDataPoint"), or null.
   */
  public BNanoBaseComponent getComponentByTypeName(BString typeName)
  {
    for (BLibrary library : getChildren(BLibrary.class))
    {
      for (BNanoBaseComponent template : library.getChildren(BNanoBaseComponent.class))
      {
        // The match is exact and case-sensitive against the full dotted nano name. A short name
        // such as "AnalogDataPoint" alone finds nothing.
        if (template.getNanoName().equals(typeName.getString())) return template;
      }
    }
    return null;
  }

  /**
   * Besides the parents the base type accepts, the libraries may sit directly under a device
   * extension, which keeps them in its transient "libraries" slot.
   */
  @Override
  public boolean isParentLegal(BComponent parent)
  {
    return parent instanceof BNe2DeviceExt || super.isParentLegal(parent);
  }
}
