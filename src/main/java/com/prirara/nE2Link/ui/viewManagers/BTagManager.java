/*
 * A Workbench manager view, offered as the preferred agent on nE2Link:NanoComponent, that keeps
 * the folder manager's behaviour and changes only the columns shown: the Nano name and the
 * auto-tagging property.
 */
package com.prirara.nE2Link.ui.viewManagers;

import com.prirara.nE2Link.ui.viewManagers.base.BNanoFolderManager;

import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrColumn;

@NiagaraType(agent = @AgentOn(types = { "nE2Link:NanoComponent" }, defaultAgent = AgentOn.Preference.PREFERRED))

public class BTagManager
  extends BNanoFolderManager
{
  public BTagManager() {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTagManager.class);

  // Supplies the view's columns to the base folder manager; only the Name column passes the extra
  // true argument.
  protected MgrColumn[] getColumnsForView()
  {
    return new MgrColumn[] {
            new BSharedManager.NanoPropColumn("Name", "nanoName", "valueValueToString, valueToString, toString", 1, true),
            new BSharedManager.NanoPropColumn("Autotags", "ne2AutoTagging", "valueValueToString, valueToString, toString", 1)
    };
  }
}
