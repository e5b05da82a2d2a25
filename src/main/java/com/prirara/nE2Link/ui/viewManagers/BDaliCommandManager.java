/*
 * Shows the DALI send-command components under a NANO component in a point manager, with status,
 * command, address, address type, value and trigger columns. The model's load collects all
 * descendants of the loaded component, or of the component reached by resolving an application
 * container's ord in space against the manager's current value. It keeps those the filter accepts
 * and the user may read as operator, and sets them as the table rows.
 */
package com.prirara.nE2Link.ui.viewManagers;

import com.prirara.nE2Link.BNanoApplication;
import com.prirara.nE2Link.BNanoApplicationContainer;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoComponent;
import com.prirara.nE2Link.BNanoFolder;

import java.util.ArrayList;

import javax.baja.driver.ui.point.BPointManager;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.util.Array;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.component.table.ComponentTableModel;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.folder.FolderController;

@NiagaraType (
agent = @AgentOn (
				  types = { "nE2Link:NanoComponent" }
				  )
)
public class BDaliCommandManager extends BSharedManager
{
	public Type getType(){return TYPE;}
	public static final Type TYPE = Sys.loadType(BDaliCommandManager.class);
	
	public BDaliCommandManager() { 
		this.typeIdsList = new ArrayList<Integer>();
		// Library origin names of the DALI command types and of point folders, set in the manager
		// constructor so they exist before the controller constructor calls createLibraryIdsList.
		typeNanoNameForAdd = new String[] {
					"Library.DALI.SendCommand",
					"Library.DALI.EncodedSendCommand",
					"Library.DALI.CCTSendCommand",
					"Library.DALI.RGBWSendCommand",
					"Library.Core.PointFolder"
					};	
	}

	class DataPointController extends PointController {
       
		public DataPointController(BPointManager manager) {
			super(manager);			
			createLibraryIdsList();					
		}
				
	}
	
	public void doLoadValue(BObject obj, Context cx)
	{
		super.doLoadValue(obj,cx);
		
		// After the base load, the target is set as the table's container.
		getModel().getTable().setContainer(getTarget());

	}

	class DataPointModel extends PointModel {
		public DataPointModel(BDaliCommandManager manager) {
			super(manager);
		}
						
		protected String makeTableTitle() { return TYPE.getDisplayName(null); }
		
		@Override
        public Type getBaseNewType() {
            return BNanoApplication.TYPE;
        }
		
		   public Type[] getIncludeTypes()
		   {
		      return new Type[] {BNanoFolder.TYPE,BNanoComponent.TYPE,BNanoApplication.TYPE};
		   }
			@Override
			public void load(BComponent value)
			{
				// An application container is replaced by the component its ord in space resolves
				// to, and the controller's all-descendants option is then forced on, so every load
				// lists nested components and not only direct children.
				BNanoBaseComponent component;
				if (value instanceof BNanoApplicationContainer)
					component = (BNanoBaseComponent) (value.getOrdInSpace()).get(getManager().getCurrentValue());
				else
					component = (BNanoBaseComponent) value;
				((FolderController) getManager().getController()).allDescendants.setSelected(true);
				Array<BComponent> accepted = new Array<>(BComponent.class);
				ComponentTableModel table = getTable().getComponentModel();
				BComponent []rowsTable = resolveDeep(component);
				// Rows are subscribed before filtering, so components rejected below are
				// subscribed too.
				subscribe(rowsTable,component);
				for (int i=0;i<rowsTable.length;i++)
					if (accept(rowsTable[i])
							&& rowsTable[i].getPermissions(getManager().getCurrentContext()).hasOperatorRead()
							)
					{
						accepted.add(rowsTable[i]);
					}
				
				// trim gives an array holding only the accepted rows; the selection is cleared
				// before the rows are replaced, so no old selection points into the new rows.
				rowsTable = accepted.trim();
				getTable().getSelection().deselectAll();
				table.setRows(rowsTable);	
			}
		
		@Override
	    protected MgrColumn[] makeColumns() {
			return new MgrColumn[]
				{
					new MgrColumn.Name(),
					new NanoPropColumn("Status", "status", "valueValueToString, valueToString, toString",1),
					new NanoPropColumn("Command", "command", "valueValueToString, valueToString, toString",1),
					new NanoPropColumn("Address", "address", "valueValueToString, valueToString, toString",1),
					new NanoPropColumn("Address Type", "addressType", "valueValueToString, valueToString, toString",1),					
					new NanoPropColumn("Value", "value", "valueValueToString, valueToString, toString",1),
					new NanoPropColumn("Trigger", "trigger", "valueValueToString, valueToString, toString",1),
				};
		}

	}


	protected MgrModel makeModel() {
			return new DataPointModel(this);
	}


	protected MgrController makeController() {
		return new DataPointController(this);
	}
	

}
