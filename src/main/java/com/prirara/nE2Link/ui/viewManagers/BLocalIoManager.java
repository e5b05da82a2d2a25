/*
 * Defines the preferred Workbench manager for Nano components, listing local I/O rows with their
 * output, unit, status, address and enabled state. Its controller fills the static add-name list
 * shared through BSharedManager with eleven I/O library names, the point folder included, and then
 * calls createLibraryIdsList.
 */
package com.prirara.nE2Link.ui.viewManagers;

import java.util.ArrayList;

import javax.baja.driver.ui.point.BPointManager;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrModel;

@NiagaraType(
		agent = @AgentOn(
				types = {"nE2Link:NanoComponent"},
				defaultAgent = AgentOn.Preference.PREFERRED
		)
)
public class BLocalIoManager extends BSharedManager
{	
	@Override
	public Type getType() 
	{
		return TYPE;
	}
	
	public static final Type TYPE = Sys.loadType(BLocalIoManager.class);

	public BLocalIoManager()
	{
		// typeIdsList starts empty; the add names are assigned in the controller instead of here,
		// unlike the DALI scene managers.
		typeIdsList = new ArrayList<>();		
	}
	
	@Override
	protected MgrModel makeModel() 
    {
		return new LocalIOModel(this);
    }
	
	@Override
	protected MgrController makeController() 
	{
      return new LocalIOController(this);
    }
	
	class LocalIOController extends PointController
	{

		public LocalIOController(BPointManager manager) 
		{
			super(manager);
			// Writes the static field shared by all BSharedManager subclasses, so constructing
			// this controller replaces the list any other manager set.
			BSharedManager.typeNanoNameForAdd = new String[]{
					"Library.IO.DigitalInput",
					"Library.IO.DigitalOutput",
					"Library.IO.AnalogOutput",
					"Library.IO.DipSwitch",
					"Library.IO.TriacOutput",
					"Library.IO.UniversalInput",
					"Library.IO.DigitalInputCounter",
					"Library.IO.RotaryActuator",
					"Library.IO.PressureInput",
					"Library.IO.SSROutput",
					"Library.Core.PointFolder",
			};
			createLibraryIdsList();
		}
		
	}
	
	class LocalIOModel extends PointModel
	{
		public LocalIOModel(BLocalIoManager manager) 
		{
			super(manager);
		}
		
		@Override
		protected String makeTableTitle()
		{
			return"Local IO Manager";
		}
		
		/**
		 * Name plus five property columns; Unit, Status and Enabled pass only the first two
		 * slot-info entries, without toString.
		 */
		protected MgrColumn[] makeColumns()
		{
			return new MgrColumn[]
					{
							new MgrColumn.Name(), 
							new NanoPropColumn("Out", 			"out", 			"valueValueToString, valueToString, toString",	 	4),
							new NanoPropColumn("Unit", 			"units", 		"valueValueToString, valueToString", 				1), 
							new NanoPropColumn("Status", 		"status", 		"valueValueToString, valueToString", 				4), 
							new NanoPropColumn("Address", 		"address", 	"valueValueToString, valueToString, toString", 		1), 
							new NanoPropColumn("Enabled", 		"enabled", 		"valueValueToString, valueToString", 				1), 
					};
		}
		

	}

}
