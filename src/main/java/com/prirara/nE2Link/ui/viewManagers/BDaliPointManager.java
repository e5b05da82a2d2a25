/*
 * Point manager view for nano components that lists DALI level and status points. The constructor
 * fixes the library types offered for adding. The controller builds its library id list from them,
 * and the model supplies the table title and five property columns: name, out, status, polling
 * mode and enabled.
 */
package com.prirara.nE2Link.ui.viewManagers;

import java.util.ArrayList;

import javax.baja.driver.ui.point.BPointManager;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrModel;

/**
 * DALI point manager.
 */
@NiagaraType(agent = @AgentOn(types = { "nE2Link:NanoComponent" }, defaultAgent = AgentOn.Preference.PREFERRED))
public class BDaliPointManager extends BSharedManager {
	/**
	 * Get the type.
	 * @return Must return the static type associated with this class.
	 */
	@Override
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BDaliPointManager.class);
	
	public BDaliPointManager()	{
		typeIdsList = new ArrayList<>();
		// Library component names offered when adding; a point folder can be added alongside the
		// DALI points.
		typeNanoNameForAdd = new String[] { 
				"Library.DALI.AnalogActualLevel",
				"Library.DALI.BinaryActualLevel",
				"Library.DALI.CGStatus",
				"Library.Core.PointFolder"
		};
	}
	
	@Override
	protected MgrModel makeModel() {
		return new ModbusPointModel(this);
	}
	
	@Override
	protected MgrController makeController() {
		return new ModbusPointController(this);
	}
	
	class ModbusPointController extends BSharedManager.PointController  {
		public ModbusPointController(BPointManager manager)	{
			super(manager);
			// Called once per controller, after the base controller has been constructed.
			createLibraryIdsList();
		}
	}
	
	class ModbusPointModel extends BSharedManager.PointModel {
		public ModbusPointModel(BDaliPointManager manager) {
			super(manager);
		}


		/**
		 * Return the title for the model's table.
		 */
		protected String makeTableTitle()
		{
			// The title is the display name of this manager's type.
			return BDaliPointManager.TYPE.getDisplayName(null);
		}

		/**
		 * Return a MgrColumn for each desired table column.
		 */
		protected MgrColumn[] makeColumns()
		{		
			 return new MgrColumn[]
			{	
				new MgrColumn.Name(),
				new NanoPropColumn("Out", "out", "valueValueToString, valueToString, toString", 4),
				new NanoPropColumn("Status", "status", "valueValueToString, valueToString", 4),
				new NanoPropColumn("Polling mode", "pollingMode", "valueValueToString, valueToString, toString", 1),
				new NanoPropColumn("Enabled", "enabled", "valueValueToString, valueToString, toString", 1)
			};
		}
	}
}
