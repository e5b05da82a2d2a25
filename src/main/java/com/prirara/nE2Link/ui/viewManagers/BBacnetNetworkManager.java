/*
 * Workbench manager view, preferred on nano components, that lists the networks under the target
 * and lets the user open one. The constructor sets the add type to the core network library entry,
 * and the controller builds the library id list from it. A double-click on a row hyperlinks the
 * workbench shell to that row's component. The model shows name, status, interface and enabled
 * columns under a fixed title.
 */
package com.prirara.nE2Link.ui.viewManagers;

import java.util.ArrayList;

import javax.baja.driver.ui.point.BPointManager;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.HyperlinkInfo;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrModel;

@NiagaraType(agent = @AgentOn(types = { "nE2Link:NanoComponent" }, defaultAgent=AgentOn.Preference.PREFERRED))
public class BBacnetNetworkManager extends BSharedManager {
	@Override
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BBacnetNetworkManager.class);
 
      // The add type list is assigned in this constructor, whereas the device manager assigns it
      // inside its controller.
      public BBacnetNetworkManager()
      {
          typeIdsList = new ArrayList<>();

          typeNanoNameForAdd = new String[] {"Library.Core.Network"};
	    
      }
      
      protected MgrModel makeModel()
      {
          return new NetworkModel(this);
      }

      protected MgrController makeController()
      {
          return new NetworkController(this);
      }

      class NetworkController
      extends BSharedManager.PointController
      {
    	  // double-clicking a row navigates to that network
    	  public void cellDoubleClicked(BMgrTable table, BMouseEvent event, int row, int col) {
    		 	table.getComponentAt(row);
    		 	BWbShell shell = table.getManager().getWbShell();
    		 	// Without a workbench shell, for example when the view is not hosted in one, a
    		 	// double-click does nothing.
    		 	if (shell != null)
    		 	{
    		 		// The clicked row index is mapped to its component, and the shell navigates to
    		 		// that component's nav ord, passing along the mouse event.
    		 		BComponent targetComp = getTable().getComponentAt(row);
    		 		shell.hyperlink(new HyperlinkInfo(targetComp.getNavOrd(), event));
    		 	}
    		 	
    		}
    	  
    	  
        public NetworkController(BPointManager manager)
        {
        	  super(manager);
        	  
              // createLibraryIdsList runs when the controller is built, using the add type set in
              // the manager's constructor.
              createLibraryIdsList();
        }

    	

       
      }
      

      class NetworkModel
      extends BSharedManager.PointModel
      {
          public NetworkModel(BBacnetNetworkManager manager)
          {
            super(manager);
          }
        
          
          
          protected String makeTableTitle()
          {
        	// Unlike the device manager, this title is a fixed string rather than the type's
        	// display name.
        	return "Network Manager";
          }
          
              protected MgrColumn[] makeColumns()
              {
                  // Status reads its value through more accessors than interface and enabled,
                  // which use only toString.
                  MgrColumn.Name name     = new MgrColumn.Name();
                                           
                   NanoPropColumn status = new NanoPropColumn("Status", "status",       "valueValueToString, valueToString", 4); 
                   NanoPropColumn networkInterface = new NanoPropColumn("Interface", "interface",          "toString", 1);
                   NanoPropColumn enabled     = new NanoPropColumn("Enabled", "enabled",  "toString", 1);
                  
                  return new MgrColumn[]
                  {
                    name,
                    status,
                    networkInterface,
                    enabled,
                  };
              }    
          
          
      }
}
