package com.prirara.nE2Link.ui.viewManagers;

import java.util.ArrayList;

import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * DALI network manager.
 */
@NiagaraType(agent = @AgentOn(types = { "nE2Link:NanoComponent" }, defaultAgent = AgentOn.Preference.PREFERRED))
public class BDaliNetworkManager extends BBacnetNetworkManager {
	/**
	 * Get the type.
	 * @return Must return the static type associated with this class.
	 */
	@Override
	public Type getType() {
		return TYPE;
	}
	
	public static final Type TYPE = Sys.loadType(BDaliNetworkManager.class);
	
	public BDaliNetworkManager() {
		typeIdsList = new ArrayList<>();
		// Only the core network library type is offered in the Add list.
		typeNanoNameForAdd = new String[] { 
				"Library.Core.Network",
		};
		
	}
}
