/*
 * Supplies the column set for a folder-style manager view on Nano containers and components,
 * choosing it by the software version reported for the target's device. Both sets show name,
 * description, out value and enabled state, plus expose and id or address columns for BACnet and
 * Modbus points. Only the newer-software branch appends a configuration data column.
 */
package com.prirara.nE2Link.ui.viewManagers;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.ui.viewManagers.base.BNanoFolderManager;

import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrColumn;

@NiagaraType(
		agent = @AgentOn(
				types = {"nE2Link:NanoContainer", "nE2Link:NanoComponent"}
		)
)
public class BDataPointManager extends BNanoFolderManager
{


	@Override
	public Type getType() 
	{
		return TYPE;
	}
	
	public static final Type TYPE = Sys.loadType(BDataPointManager.class);
	

	@Override
	protected MgrColumn[] getColumnsForView()
	{
		// The target must be a BNanoBaseComponent with a device extension and software manager, or
		// this chain fails before any columns are built.
		BNanoBaseComponent target=(BNanoBaseComponent) getTarget();
		
		// When versionGreaterThan reports the device software above "1.7.0.9381", the list ends
		// with a Configuration Data column; otherwise the shorter list is returned.
		if( target.getNe2DeviceExt().getSoftwareManager().versionGreaterThan("1.7.0.9381") )
		{
			return 	new MgrColumn[]
					{
							new MgrColumn.Name(), 
							new BSharedManager.NanoPropColumn("Description", 	"description", 	"valueValueToString, valueToString, toString", 		4), 
							new BSharedManager.NanoPropColumn("Out", 			"out", 			"valueValueToString, valueToString, toString", 		4), 
							new BSharedManager.NanoPropColumn("Enabled", 		"enabled", 		"valueToString", 													1), 
							new BSharedManager.NanoPropColumn("Bacnet Expose", "expose", 		"valueToString", 					"Library\\.BACnet\\.Bacnet.*Point", 1),
							new BSharedManager.NanoPropColumn("Bacnet Object Id","objectId", 	"valueToString", 					"Library\\.BACnet\\.Bacnet.*Point", 4),
							new BSharedManager.NanoPropColumn("Modbus Expose", 	"expose", 	"valueToString", 					"Library\\.Modbus\\.Modbus.*Point", 1),
							new BSharedManager.NanoPropColumn("Modbus Address", 	"address", 	"valueToString", 					"Library\\.Modbus\\.Modbus.*Point", 4),
							new BSharedManager.NanoConDataSerMgrColumnString("Configuration Data", 							4),
					};
		}
		else
		{
			// The same eight columns in the same order as the first branch without the trailing
			// configuration column, so a change to a shared column must be made in both lists to
			// keep the views alike.
			return 	new MgrColumn[]
					{
							new MgrColumn.Name(), 
							new BSharedManager.NanoPropColumn("Description", 	"description", 	"valueValueToString, valueToString, toString", 		4), 
							new BSharedManager.NanoPropColumn("Out", 			"out", 			"valueValueToString, valueToString, toString", 		4), 
							new BSharedManager.NanoPropColumn("Enabled", 		"enabled", 		"valueToString", 													1), 
							new BSharedManager.NanoPropColumn("Bacnet Expose", "expose", 		"valueToString", 					"Library\\.BACnet\\.Bacnet.*Point", 1),
							new BSharedManager.NanoPropColumn("Bacnet Object Id","objectId", 	"valueToString", 					"Library\\.BACnet\\.Bacnet.*Point", 4),
							new BSharedManager.NanoPropColumn("Modbus Expose", 	"expose", 	"valueToString", 					"Library\\.Modbus\\.Modbus.*Point", 1),
							new BSharedManager.NanoPropColumn("Modbus Address", 	"address", 	"valueToString", 					"Library\\.Modbus\\.Modbus.*Point", 4),
					};
			
		}
	}
	


}
