/*
 * Workbench manager view for a nano component that lists its BACnet devices, runs a discovery job
 * and creates the devices the user picks. The controller's doDiscover checks that the target
 * network's status is OK. It then submits a discovery job through the network's discover
 * extension, resolves that job, registers for its events and hands it to the learn pane.
 * handleComponentEvent watches the job's jobState and, on success, flags the learn object complete
 * and passes it the job. doAdd then sends the selected discovered devices, minus known ids and
 * with unique names, together with the job's recipes, as a recipe executor job.
 */
package com.prirara.nE2Link.ui.viewManagers;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoBaseNamed;
import com.prirara.nE2Link.BNanoComponent;
import com.prirara.nE2Link.BNanoDiscoverExtension;
import com.prirara.nE2Link.BNanoStatusNumeric;
import com.prirara.nE2Link.jobs.BDiscoveredNanoObject;
import com.prirara.nE2Link.jobs.BDiscoveredNanoObjects;
import com.prirara.nE2Link.jobs.BNanoDiscoverJob;
import com.prirara.nE2Link.jobs.BNanoDiscoverJobParam;
import com.prirara.nE2Link.jobs.BNanoRecipeExecutorJobParam;
import com.prirara.nE2Link.jobs.BNanoRecipes;
import com.prirara.nE2Link.jobs.IJobProgressTracker;
import com.prirara.nE2Link.ui.discover.BDiscoverParamsDialog;
import com.tridium.workbench.job.BJobBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.baja.gx.BImage;
import javax.baja.job.BJob;
import javax.baja.job.BJobState;
import javax.baja.job.BSimpleJob;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.space.BComponentSpace;
import javax.baja.status.BStatusEnum;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.CommandArtifact;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrModel;

@NiagaraType(agent = @AgentOn(types = { "nE2Link:NanoComponent" }))
public class BBacnetDeviceManager extends BSharedManager {
	@Override
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BBacnetDeviceManager.class);
	protected BJobBar jobBar;


	
    // Starts the inherited typeIdsList empty and sets the inherited extColumnId to 1.
    public BBacnetDeviceManager()
    {
        typeIdsList = new ArrayList<>();
        extColumnId = 1;

    }
    protected MgrModel makeModel()
    {
        return new DiscoverModel(this);
    }

    protected MgrController makeController()
    {
        return new DiscoverController(this);
    }
	
    protected MgrLearn makeLearn() { return new NanoBacnetDeviceLearn(this);}
    // The cast holds because makeLearn always builds a NanoBacnetDeviceLearn; the cast in
    // discoverController relies on makeController in the same way.
    protected NanoBacnetDeviceLearn discoverLearn()
    {
        return (NanoBacnetDeviceLearn)getLearn();
    }

    protected DiscoverController discoverController()
    {
        return (DiscoverController)getController();
    }

	public void doLoadValue(BObject value, Context cx) {
		super.doLoadValue(value, cx);
		
		// The job bar is created and attached only on the first load, so later loads reuse the
		// same bar rather than attaching another one.
		if (jobBar == null) {
			jobBar = new BJobBar();
			attach(jobBar);
		}
	}
	
	@Override
	public void handleComponentEvent(BComponentEvent event) {
		// Until a discovery job exists, the event goes only to the base manager.
		if (discoverController().getJob() == null) {
			super.handleComponentEvent(event);
			return;
		}
		// Only events from the current discovery job are inspected here, but every event,
		// including those, still reaches the base manager at the end.
		if (event.getSourceComponent().equals(discoverController().getJob())) {
			BNanoDiscoverJob discoverJob = event.getSourceComponent().as(BNanoDiscoverJob.class);
			if (event.getId() == BComponentEvent.PROPERTY_CHANGED && event.getSlot().equals(BNanoDiscoverJob.jobState)) {
				if (discoverJob.getJobState().isComplete()) {
					// A job that completes in any state other than success leaves the learn state
					// untouched.
					if(discoverJob.getJobState().equals(BJobState.success)) {
						discoverLearn().jobComplete = true;
						discoverLearn().jobComplete(discoverJob);
					}
				}
			}
		}
		
	    super.handleComponentEvent(event);
	   
	}
	
	
	
/////////////////////////////////////////////////////////////////
// Controller
////////////////////////////////////////////////////////////////



    /**
     * Controller that discovers BACnet devices on the target network and adds the selected ones.
     */
    class DiscoverController
    extends BSharedManager.PointController
    implements IJobProgressTracker   
    {
    	
    	/**
    	 * Typed reference to the owning manager, used for its learn and lexicon.
    	 */
    	BBacnetDeviceManager mgr;
    	
    	public DiscoverController(BBacnetDeviceManager manager) {
    		super(manager);
    		mgr = manager;
    		
    		// The match command's flags are always cleared; the discover, add and cancel commands
    		// get the same treatment only when the target's library origin is the core device
    		// folder.
    		match.setFlags(0);
    		
    		if(((BNanoComponent)getTarget()).getOriginNameFromLibrary().equals("Library.Core.DeviceFolder")) {
    			discover.setFlags(0);
    			add.setFlags(0);
    			cancel.setFlags(0);
    			
    		}
    		
    		    // createLibraryIdsList is called only after typeNanoNameForAdd holds the BACnet
    		    // device and core device folder entries.
    		    typeNanoNameForAdd = new String[] {"Library.BACnet.Device", "Library.Core.DeviceFolder"};
    		    createLibraryIdsList();
    	}

        public void updateCommands()
        {
            super.updateCommands();
            
        }
        

        public CommandArtifact doCancel(Context cx) throws Exception {
    	  								
    		// Before doDiscover has resolved a job, job is null and cancel does nothing.
    		if(job != null) {
    			 job.cancel();
    		}
      		
    	    return null;
    	}
        
        
        public CommandArtifact doAdd(Context cx) {
        	// The wait dialog is closed in the finally block, so it also goes away when adding
        	// throws.
        	try {           ShowDialog("Loading", "Please wait");

               // With no learn or no selected row, nothing is created and only the dialog opens
               // and closes.
               if(mgr.getLearn()!=null && getLearnTable().getSelectedObjects().length > 0)
               { 		
            	   	
            	   
            	   	Object[] templates = getLearnTable().getSelectedObjects(); 
            	   
            	 
            	   if (templates.length > 0) {
	            	 	BNanoBaseComponent network = ((BNanoBaseComponent)getManager().getTarget());
	            	 	// Existing devices are the network's direct children whose
	            	 	// originNameFromLibrary is Library.BACnet.Device; their deviceId values
	            	 	// and nano names drive the duplicate checks below.
	            	 	List<BNanoBaseComponent> existingDevices = Arrays.stream(network.getChildren(BNanoBaseComponent.class)).filter(comp -> comp.get("originNameFromLibrary").toString().equals("Library.BACnet.Device")).collect(Collectors.toList());
	            	 	List<Double> existingDeviceIds = existingDevices.stream().map(device -> ((BNanoStatusNumeric)device.get("deviceId")).getValue() ).collect(Collectors.toList());
	            	 	List<String> existingDeviceNames = existingDevices.stream().map(BNanoBaseNamed::getNanoName).collect(Collectors.toList());
	            		
	            	 	// The recipes come from the discovery job, so adding assumes doDiscover
	            	 	// has already produced one.
	            	 	BNanoDiscoverExtension discoverExtension =  network.hasDiscoverExtension() ? network.getChildren(BNanoDiscoverExtension.class)[0] : null;
		            	 BNanoRecipes recipes = ((BNanoDiscoverJob)getJob()).getRecipes();

		            	 BDiscoveredNanoObjects objectsToCreate = new BDiscoveredNanoObjects();
		            	 
		            	 // skip devices whose id already exists and give the others unique names
		            	 for(int i = 0; i < templates.length; i++) {
		            		 BDiscoveredNanoObject newObject = ((BDiscoveredNanoObject)templates[i]);
		            		 
		            		// The discovered integer DEVICEID is compared as a double with the
		            		// existing numeric device ids; for example, DEVICEID 1001 is skipped
		            		// when an existing device has deviceId 1001.0.
		            		if(!existingDeviceIds.contains(((BInteger)newObject.get( "DEVICEID")).getDouble())) {
		            			String proposedName = newObject.get("DEVICENAME").toString();
		            			String newName = createComponentName(existingDeviceNames, proposedName);
		            			newObject.set("DEVICENAME", BString.make(newName));
		            			// Recording each new name means later picks in the same batch are
		            			// checked against it, so two picks that propose the same name end
		            			// up with different names.
		            			existingDeviceNames.add(newName);
		            			objectsToCreate.add((BDiscoveredNanoObject)templates[i]);
		            		}     
		            	 }
		            	 
 
		            	 BNanoRecipeExecutorJobParam param = new BNanoRecipeExecutorJobParam(objectsToCreate, recipes);
		            	 // discoverExtension is null when the network has no discover extension.
		            	 discoverExtension.submitRecipeExecutorJob(param);
		            	 
            	   }
               }
        	}finally {
              CloseDialog();
           }
           return null;
        }
        
        public void job_changed(BJob value, Property prop, BValue oldValue, Context cx)
        {
     
          
        }

    	
    	
    	public CommandArtifact doDiscover(Context cx) throws Exception  {
    		
    		// The base discover runs before the parameter dialog opens.
    		super.doDiscover(cx);
     	   
    		int result = BDiscoverParamsDialog.open(getManager(), mgr.getLexicon().get("DiscoverDialog.title"), ((BNanoBaseComponent)getManager().getTarget()), getManager().getCurrentContext());
    	   
    	   
    		//if modal dialog is cancelled do not continue
    		if(result != BDialog.OK) {
    			return null;
    		}
    	   	BNanoBaseComponent network = ((BNanoBaseComponent)getManager().getTarget());
    	   	Property statusProp = network.getProperty("status");
    	   	// ok_value is the ordinal of the OK tag in the status property's range facet, or -1
    	   	// when the property, the range or the tag is missing.
    	   	BEnumRange range = statusProp != null ? ((BEnumRange)network.getSlotFacets(statusProp).getFacet("range")) : null;
    	   	int ok_value = (range != null && range.isTag("OK")) ? range.tagToOrdinal("OK") : -1;
    	   	
    	   
    	   	// Discovery goes ahead only when the current status ordinal equals ok_value; otherwise
    	   	// the unavailable dialog is shown.
    	   	if(network != null && statusProp != null && network.get(statusProp).as(BStatusEnum.class).getEnum().getOrdinal() == ok_value)
    	   	{
    		   	 
    		   	 BNanoDiscoverExtension discoverExtension =  network.hasDiscoverExtension() ? network.getChildren(BNanoDiscoverExtension.class)[0] : null;
    		   			 
    			if(discoverExtension != null) {
    				BNanoDiscoverJobParam param = new BNanoDiscoverJobParam(network.getHandleOrd());
    				BOrd jobOrd = discoverExtension.submitDiscoverJob(param);
    				BComponentSpace space = network.getComponentSpace();
    			
    				// Syncing a proxy space before resolving jobOrd updates the client view with
    				// the job that was just submitted.
    				if(space.isProxyComponentSpace()) {
	    				space.sync();
	    			}
	    			
    			    // The job ord is resolved relative to the network's nE2 device extension.
    			    BNanoDiscoverJob nanoDiscoverJob = (BNanoDiscoverJob)jobOrd.resolve(network.getNe2DeviceExt()).get();
    			    job = nanoDiscoverJob;
    			    // Registering routes the job's events to handleComponentEvent, which is where
    			    // completion is detected.
    			    getManager().registerForComponentEvents(nanoDiscoverJob);
    			    
    			    
    			    //update the correct UI element with information from the job
    			    getManager().getLearn().setJob(job);
    			}
    	   	}else {
    	   		BDialog.open(getManager(), mgr.getLexicon().get("DiscoverDialog.Unavailable.title"), mgr.getLexicon().get("DiscoverDialog.Unavailable.Network.text"), BDialog.OK);

    	   	}
    	   		
    		return null;
    	}


		/**
		 * Returns the job stored by doDiscover, which is null until a discovery has been submitted
		 * and resolved.
		 */
		@Override
		public BSimpleJob getJob()
		{
			return job;
		}
		
    	
    }
    
/////////////////////////////////////////////////////////////////
// Model
////////////////////////////////////////////////////////////////

    class DiscoverModel
    extends BSharedManager.PointModel
    {
    	
        public DiscoverModel(BBacnetDeviceManager manager)
        {
           super(manager);
        }
    	
    	
    	protected String makeTableTitle()
        {
        	// The table title is the display name of this manager's type.
        	return TYPE.getDisplayName(null);
        }
	
        protected MgrColumn[] makeColumns()
        {
            
          
            
            // Each column is kept in a model field as well as being returned in the array.
            name              = new MgrColumn.Name();
            ext               = new NanoExtCol("Exts", 4, BImage.make("local:|module://icons/x16/navOnly/points.png"));
            status = new NanoPropColumn("Status", "status",  "valueValueToString, valueToString, toString", 4);
            deviceName = new NanoPropColumn("Device Name", "deviceName",  "valueValueToString, valueToString, toString", 4);
            deviceId = new NanoPropColumn("Device Id", "deviceId",  "valueValueToString, valueToString, toString", 1);
            enabled = new NanoPropColumn("Enabled", "enabled",  "valueValueToString, valueToString, toString", 1);
            

            return new MgrColumn[]
            {
                name,
                ext,
                status,
                deviceName,
                deviceId,
                enabled,
              

            };
        }    
        
        
        /**
         * These fields are null until makeColumns has run.
         */
        MgrColumn.Name name;
        public NanoExtCol ext;
        public NanoPropColumn status;    
        public NanoPropColumn deviceName;
        public NanoPropColumn deviceId;
        public NanoPropColumn enabled;
        
   
        
   }
}
