/*
 * Supplies the two columns of a BNanoFolderManager, the component's name and its web order, both
 * read from slots of each row by NanoPropColumn.
 */
package com.prirara.nE2Link.ui.viewManagers;

import com.prirara.nE2Link.ui.viewManagers.base.BNanoFolderManager;

import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrColumn;

/**
 * The applications, equipment and data points with their web order. Registered on every
 * NanoComponent; BNanoComponent.getAgents keeps it only on the web service, first. Its menu's
 * reorder on an application or equipment sets the web order of the children (BContextMenuAgent).
 */
@NiagaraType(agent = @AgentOn(types = { "nE2Link:NanoComponent" }, defaultAgent = AgentOn.Preference.PREFERRED))
public class BWebTagsManager
  extends BNanoFolderManager
{
  public BWebTagsManager() {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWebTagsManager.class);

  // The second column's slot name is in SlotPath-escaped form, with $3a standing for the colon, so
  // it must match the escaped slot name exactly.
  protected MgrColumn[] getColumnsForView()
  {
    return new MgrColumn[] {
            new BSharedManager.NanoPropColumn("Name", "nanoName", "valueValueToString, valueToString, toString", 1, true),
            new BSharedManager.NanoPropColumn("Web Order", "web$3aorder", "valueValueToString, valueToString, toString", 1)
    };
  }
}
