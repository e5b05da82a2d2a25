/*
 * Builds a Workbench manager view for Nano components that shows the rows beneath the loaded
 * component with one column per scene level, slots scene0Level to scene15Level, and offers DALI
 * control gear as the type to add. The manager fills the add-name array in its constructor. The
 * controller builds library ids with createLibraryIdsList. The model decides which child
 * components become rows and which columns they get. The add-name array is a static field of
 * BSharedManager, so each manager or controller that assigns it replaces the list for every other
 * manager.
 */
package com.prirara.nE2Link.ui.viewManagers;

import com.prirara.nE2Link.BNanoApplication;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoComponent;
import com.prirara.nE2Link.BNanoFolder;

import java.util.ArrayList;

import javax.baja.driver.ui.point.BPointManager;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrModel;

@NiagaraType(
		agent = @AgentOn(
				types = {"nE2Link:NanoComponent"}
		)
)
public class BDaliScenesManager extends BSharedManager
{	
	@Override
	public Type getType() 
	{
		return TYPE;
	}
	
	public static final Type TYPE = Sys.loadType(BDaliScenesManager.class);

	public BDaliScenesManager()
	{
		typeIdsList = new ArrayList<>();
		// Assigns the static add-name array shared by all BSharedManager subclasses, here holding
		// the single DALI control gear library name; typeIdsList starts empty.
		typeNanoNameForAdd = new String[]{"Library.DALI.ControlGear"};
	}
	
	@Override
	public void doLoadValue(BObject obj, Context cx) {

		// The base class loads the component first, so getTarget in the next call returns the
		// component just loaded and the table lists its contents.
		super.doLoadValue(obj, cx);
		getModel().getTable().setContainer(getTarget());
	}
	
	@Override
	protected MgrModel makeModel() 
    {
		return new DataPointModel(this);
    }
	
	@Override
	protected MgrController makeController() {
      return new DataPointController(this);
    }
	
	// Controller whose constructor sets the New command's flags to zero and then calls
	// createLibraryIdsList.
	class DataPointController extends PointController
	{

		public DataPointController(BPointManager manager) 
		{
			super(manager);
			newCommand.setFlags(0);
			createLibraryIdsList();
		}
		
	}
	
	class DataPointModel extends PointModel
	{
		public DataPointModel(BDaliScenesManager manager) 
		{
			super(manager);
		}
		
		@Override
		protected String makeTableTitle()
		{
			return TYPE.getDisplayName(null);
		}
		
		@Override
		public Type getBaseNewType() 
		{
			return BNanoApplication.TYPE;
		} 
		
		public Type[] getIncludeTypes() 
		{
			return new Type[] {BNanoFolder.TYPE, BNanoComponent.TYPE, BNanoApplication.TYPE};
		}
		
		/**
		 * A BNanoComponent whose library origin name is exactly "Library.Core.DeviceFolder" is
		 * hidden, and every other component gets the base class verdict; equals is called on the
		 * origin name, so it must not be null for a BNanoComponent row.
		 */
		protected boolean isGoodComponent(BNanoBaseComponent comp) {
			if (comp instanceof BNanoComponent && 
					comp.getOriginNameFromLibrary().equals("Library.Core.DeviceFolder")) {
				return false;
			}
			
			return super.isGoodComponent(comp);
		}
		
		protected MgrColumn[] makeColumns()
		{
			// Name first, then sixteen scene columns, 0 to 15 in order, that share the same
			// slot-info string and flags 1 and differ only in caption and slot name.
			return new MgrColumn[]
				{
						new MgrColumn.Name(),  
						new NanoPropColumn("Scene 0", 				"scene0Level", 			"valueValueToString, valueToString, toString", 		1),
						new NanoPropColumn("Scene 1", 				"scene1Level", 			"valueValueToString, valueToString, toString", 		1),
						new NanoPropColumn("Scene 2", 				"scene2Level", 			"valueValueToString, valueToString, toString", 		1),
						new NanoPropColumn("Scene 3", 				"scene3Level", 			"valueValueToString, valueToString, toString", 		1),
						new NanoPropColumn("Scene 4", 				"scene4Level", 			"valueValueToString, valueToString, toString", 		1),
						new NanoPropColumn("Scene 5", 				"scene5Level", 			"valueValueToString, valueToString, toString", 		1),
						new NanoPropColumn("Scene 6", 				"scene6Level", 			"valueValueToString, valueToString, toString", 		1),
						new NanoPropColumn("Scene 7", 				"scene7Level", 			"valueValueToString, valueToString, toString", 		1),
						new NanoPropColumn("Scene 8", 				"scene8Level", 			"valueValueToString, valueToString, toString", 		1),
						new NanoPropColumn("Scene 9", 				"scene9Level", 			"valueValueToString, valueToString, toString", 		1),
						new NanoPropColumn("Scene 10", 				"scene10Level", 		"valueValueToString, valueToString, toString",	 	1),
						new NanoPropColumn("Scene 11", 				"scene11Level", 		"valueValueToString, valueToString, toString",	 	1),
						new NanoPropColumn("Scene 12", 				"scene12Level", 		"valueValueToString, valueToString, toString",	 	1),
						new NanoPropColumn("Scene 13", 				"scene13Level", 		"valueValueToString, valueToString, toString",	 	1),
						new NanoPropColumn("Scene 14", 				"scene14Level", 		"valueValueToString, valueToString, toString",	 	1),
						new NanoPropColumn("Scene 15", 				"scene15Level", 		"valueValueToString, valueToString, toString",	 	1),
				};
		}
		
	}
	
	
}
