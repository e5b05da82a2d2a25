/*
 * Defines the preferred Workbench manager for Nano components that lists device rows, showing each
 * row's extensions, status, address and enabled state. Its controller sets the shared static
 * add-name list to a Modbus device and a device folder, then calls createLibraryIdsList.
 */
package com.prirara.nE2Link.ui.viewManagers;

import java.util.ArrayList;

import javax.baja.driver.ui.point.BPointManager;
import javax.baja.gx.BImage;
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
public class BModbusDeviceManager extends BSharedManager
{	


	@Override
	public Type getType() 
	{
		return TYPE;
	}
	
	public static final Type TYPE = Sys.loadType(BModbusDeviceManager.class);
	
	public BModbusDeviceManager()
	{
		typeIdsList = new ArrayList<>();
		// extColumnId is 1, the position the Exts column holds in makeColumns right after Name at
		// 0.
		extColumnId=1;
	}
	
	@Override
	protected MgrModel makeModel() 
    {
		return new DeviceModel(this);
    }
	
	@Override
	protected MgrController makeController() 
	{
      return new NetworkController(this);
    }
	
	class NetworkController extends PointController
	{

		public NetworkController(BPointManager manager) 
		{
			super(manager);
			// Replaces the static add list for every BSharedManager subclass; device folders are
			// addable here, while the DALI scene models hide device-folder components.
			BSharedManager.typeNanoNameForAdd = new String[]{"Library.Modbus.Device", "Library.Core.DeviceFolder"};
			createLibraryIdsList();
		}
		
	}
	
	class DeviceModel extends PointModel
	{
		public DeviceModel(BModbusDeviceManager manager) 
		{
			super(manager);
		}
		
		@Override
		protected String makeTableTitle()
		{
			// The title is the type's display name, looked up with a null context.
			return TYPE.getDisplayName(null);
		}
				
		
		protected MgrColumn[] makeColumns()
		{
			return new MgrColumn[]
				{
						new MgrColumn.Name(),
						new NanoExtCol("Exts", 				4, BImage.make("module://nE2Link/rc/icons/navOnly/points.png")),
						new NanoPropColumn("Status", 		"status", 					"valueValueToString, valueToString", 			4),
						new NanoPropColumn("Address", 		"address", 					"valueToString", 			1), 
						new NanoPropColumn("Enabled", 		"enabled", 					"valueToString", 			1),
				};
		}
		

	}
}
