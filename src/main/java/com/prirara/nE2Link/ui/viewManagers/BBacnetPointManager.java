/*
 * Provides a Workbench manager view for the BACnet points under a NANO component, built from a
 * point model, a controller and a learn. Discover checks that the target's status equals its OK
 * ordinal, submits a discover job through the target's discover extension, resolves that job and
 * hands it to the learn; handleComponentEvent then tells the learn when that job's state changes
 * to success. Add takes the learn rows the user selected, gives each a name not used by existing
 * points, and submits them with the job's recipes as a recipe executor job, so a discovery has to
 * run before add. The job bar is attached once, on the first load.
 */
package com.prirara.nE2Link.ui.viewManagers;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoBaseNamed;
import com.prirara.nE2Link.BNanoComponent;
import com.prirara.nE2Link.BNanoDiscoverExtension;
import com.prirara.nE2Link.jobs.BDiscoveredNanoObject;
import com.prirara.nE2Link.jobs.BDiscoveredNanoObjects;
import com.prirara.nE2Link.jobs.BNanoDiscoverJob;
import com.prirara.nE2Link.jobs.BNanoDiscoverJobParam;
import com.prirara.nE2Link.jobs.BNanoRecipeExecutorJobParam;
import com.prirara.nE2Link.jobs.BNanoRecipes;
import com.prirara.nE2Link.jobs.IJobProgressTracker;
import com.tridium.workbench.job.BJobBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.baja.driver.ui.point.BPointManager;
import javax.baja.job.BJob;
import javax.baja.job.BJobState;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.space.BComponentSpace;
import javax.baja.status.BStatusEnum;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BEnumRange;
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

/**
 *
 *  Point manager for BACnet points of NANO components.
 */

@NiagaraType (
agent = @AgentOn(
      types = {"nE2Link:NanoComponent"},
      defaultAgent = AgentOn.Preference.PREFERRED
   )
)
public class BBacnetPointManager
   extends BSharedManager
{
	
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BBacnetPointManager.class);
	
	public BBacnetPointManager()
	{
		// Starts empty; the controller constructor calls createLibraryIdsList after it has set
		// typeNanoNameForAdd.
		typeIdsList = new ArrayList<>();
	}
	
	protected MgrModel makeModel()   
	{
		return new BacnetPointModel(this);
	}

	protected MgrController makeController() 
	{
		return new BacnetPointController(this);
	}
	
	protected MgrLearn makeLearn() {
		return new NanoBacnetObjectLearn(this);
	}
	
	// Casts the learn from getLearn(); handleComponentEvent uses it to set jobComplete and to call
	// jobComplete with the finished job.
	protected NanoBacnetDeviceLearn discoverLearn() { return (NanoBacnetDeviceLearn)getLearn(); }
		
	/////////////////////////////////////////////////////////////////
	// Model
	/////////////////////////////////////////////////////////////////

	class BacnetPointModel extends PointModel {
		
		public BacnetPointModel(BBacnetPointManager manager) {
			super(manager);
		}
		
		protected String makeTableTitle()
		{
			return TYPE.getDisplayName(null);
		}
		
		public MgrColumn.Name name;
		/**
		 * The column fields are public and assigned only in makeColumns, so they stay null until
		 * the model builds its columns.
		 */
		public NanoPropColumn out, status, objectName, objectId, pollingMode, enabled, objectType, property, mode;
	    
		@Override
		protected MgrColumn[] makeColumns() {
			name = new MgrColumn.Name();		
			// Each NanoPropColumn takes a header, the row property it reads, a comma-separated
			// list of accessor names and an int; Status lists no toString entry, unlike the
			// others.
			out = new NanoPropColumn("Out", "out", "valueValueToString, valueToString, toString", 4);
			status = new NanoPropColumn("Status", "status", "valueValueToString, valueToString", 4);
			objectName = new NanoPropColumn("Object Name", "objectName", "valueValueToString, valueToString, toString", 4);
			objectId = new NanoPropColumn("Object Id", "objectId", "valueValueToString, valueToString, toString", 1);
			pollingMode = new NanoPropColumn("Polling Mode", "pollingMode", "valueValueToString, valueToString, toString", 1);
			enabled = new NanoPropColumn("Enabled", "enabled", "valueValueToString, valueToString, toString", 1);
			objectType = new NanoPropColumn("Object Type", "objectType", "valueValueToString, valueToString, toString", 3);
			property = new NanoPropColumn("Property", "property", "valueValueToString, valueToString, toString", 3);
			mode = new NanoPropColumn("Mode", "mode", "valueValueToString, valueToString, toString", 3);			
			
			return new MgrColumn[]
				{
						name, out, status, objectName, objectId, pollingMode, 
						enabled, objectType, property, mode
				};
		}        
	}

	/////////////////////////////////////////////////////////////////
	// Controller
	/////////////////////////////////////////////////////////////////

	class BacnetPointController extends PointController
	      implements IJobProgressTracker
	{
		/**
		   * Constructor.
		   */
		public BacnetPointController(BPointManager manager) {
			super(manager);
			mgr = manager;
		
			// Setting the flags to 0 hides the inherited match command for every target, while
			// discover, add and cancel are hidden only for point folders below.
			match.setFlags(0); 
			
			//Hide discover, add and cancel buttons when the target is a point folder
			if(((BNanoComponent)this.getTarget()).getOriginNameFromLibrary().equals("Library.Core.PointFolder")) {
				discover.setFlags(0); 
				add.setFlags(0); 
				cancel.setFlags(0); 
			}

			
			// Library origin names that doAdd treats as existing points when choosing unique
			// names; a child whose originNameFromLibrary matches none of them does not block a
			// name.
			typeNanoNameForAdd = new String[] {
					"Library.BACnet.AnalogCustomPoint",
					"Library.BACnet.AnalogPoint",
					"Library.BACnet.BinaryCustomPoint",
					"Library.BACnet.StringCustomPoint",
					"Library.BACnet.BinaryPoint",
					"Library.BACnet.MultistatePoint",
					"Library.Core.PointFolder"
			};
			
			createLibraryIdsList();
		}
			
			
		/**
		 * Kept so doAdd can ask whether the manager has a learn.
		 */
		BPointManager mgr;

		public CommandArtifact doCancel(Context cx)
		{
			// Does nothing until doDiscover has set a job; after that it cancels the most recent
			// discover job.
			if (job != null)
				job.cancel();
			return null;
		}
		
		public CommandArtifact doAdd(Context cx) {
			try {
				// The wait dialog is closed in the finally block, so it also goes away when adding
				// throws.
				ShowDialog("Loading", "Please wait");
				
				// Nothing is submitted when there is no learn or no row is selected in the learn
				// table.
				if (mgr.getLearn() != null && getLearnTable().getSelectedObjects().length > 0) {
					Object[] templates = getLearnTable().getSelectedObjects();
					BNanoBaseComponent device = (BNanoBaseComponent) getManager().getTarget();
					BNanoDiscoverExtension discoverExtension = device.hasDiscoverExtension()
							? device.getChildren(BNanoDiscoverExtension.class)[0]
							: null;

					BNanoBaseComponent[] children = device.getChildren(BNanoBaseComponent.class);
					// Only children whose originNameFromLibrary is one of typeNanoNameForAdd
					// count, so the names of other children are not reserved.
					List<BNanoBaseComponent> existingPoints = Arrays.stream(children)
							.filter(comp -> {
							    for(int i=0; i < typeNanoNameForAdd.length; i++) {
							    	if(comp.get("originNameFromLibrary").toString().equals(typeNanoNameForAdd[i])) {
										return true;
									}
								}
								return false;
							})
							.collect(Collectors.toList());

					List<String>  existingpointsNames =  existingPoints.stream()
							.map(BNanoBaseNamed::getNanoName)
							.collect(Collectors.toList());

					if (templates.length > 0) {
						// Recipes come from the job that doDiscover stored, which is why add
						// relies on a prior discovery.
						BNanoRecipes recipes = getJob().getRecipes();
						BDiscoveredNanoObjects objectsToCreate = new BDiscoveredNanoObjects();
						for (int i = 0; i < templates.length; i++) {
							BDiscoveredNanoObject newObject = (BDiscoveredNanoObject) templates[i];

							// --- UNIQUE NAME CHECK ---
							String proposedName = newObject.get("NAME").toString();
							String newName = createComponentName(existingpointsNames, proposedName);

							newObject.set("NAME", BString.make(newName));

							// Add to list to avoid duplicates in same add-batch
							existingpointsNames.add(newName);
							// --- END OF UNIQUE NAME CHECK ---

							objectsToCreate.add(newObject);
						}
						BNanoRecipeExecutorJobParam param = new BNanoRecipeExecutorJobParam(objectsToCreate, recipes);
						// The renamed objects and the job's recipes go to the discover extension
						// as a single recipe executor job per add.
						discoverExtension.submitRecipeExecutorJob(param);
					}
				}
			}
			finally {
				CloseDialog();
			}	
			
			return null;
		}

		@Override
		public CommandArtifact doDiscover(Context cx) throws Exception {
			// super.doDiscover runs first; a new job is created only when the status check below
			// passes.
			super.doDiscover(cx);

			BNanoBaseComponent component = (BNanoBaseComponent)this.getManager().getTarget();
			Property statusProp = component.getProperty("status");

			BEnumRange range = statusProp!=null ? (BEnumRange)component.getSlotFacets(statusProp).getFacet("range") : null;
			// ok_value falls back to -1 when status has no range facet or the range has no OK tag,
			// and the check below then passes only if the status ordinal is also -1.
			int ok_value =  (range!=null && range.isTag("OK")) ? range.tagToOrdinal("OK") : -1;

			if (component!=null && statusProp!=null
					&& component.get(statusProp).as(BStatusEnum.class).getEnum().getOrdinal()==ok_value) {

				//job accessor
				BNanoDiscoverExtension discoverExtension = component.hasDiscoverExtension()
						? component.getChildren(BNanoDiscoverExtension.class)[0]
						: null;

				// A target without a discover extension leaves the job unchanged and shows no
				// dialog.
				if (discoverExtension!=null) {
					// create a job based on the baja discover job
					BNanoDiscoverJobParam param = new BNanoDiscoverJobParam(component.getHandleOrd());
					BOrd ord = discoverExtension.submitDiscoverJob(param);

					//-- BEGIN OF WORKAROUND   SYNC PROXY SPACE;
					BComponentSpace space = component.getComponentSpace();
					// Syncing a proxy component space before resolving the returned ord lets the
					// job just submitted be resolved from it; a non-proxy space is not synced.
					if(space.isProxyComponentSpace()) {
						space.sync();
					}
					//-- END OF WORKAROUND

					BNanoDiscoverJob nanoDiscoverJob = (BNanoDiscoverJob) ord.resolve(component.getNe2DeviceExt()).get();
					// The resolved job replaces any earlier one; registering for its component
					// events routes its changes to handleComponentEvent, and the learn is given
					// the same job.
					this.job = nanoDiscoverJob;
					this.getManager().registerForComponentEvents(this.job);
	
					getManager().getLearn().setJob(this.job);
				}
			} else {
				// Shown when the target has no status property or its status ordinal is not
				// ok_value; the title and text come from the manager's lexicon.
				BDialog.open(this.getManager(), BBacnetPointManager.this.getLexicon().get("DiscoverDialog.Unavailable.title"),
						BBacnetPointManager.this.getLexicon().get("DiscoverDialog.Unavailable.Device.text"), BDialog.OK);
			}
			return null;
		}



		@Override
		public BNanoDiscoverJob getJob() 
		{
			return job;
		}

		/**
		 * Set only by doDiscover and null until then, which handleComponentEvent and doCancel
		 * check.
		 */
		BNanoDiscoverJob job;
		
		public void job_changed(BJob job,Property prop,BValue val,Context cx) {
		}
		
	}
	
	/////////////////////////////////////////////////////////////////
	// Listeners
	/////////////////////////////////////////////////////////////////

	public void doLoadValue(BObject value, Context cx) {
		super.doLoadValue(value, cx);
		// The null check keeps later reloads from attaching a second job bar.
		if (jobBar == null) {
			jobBar = new BJobBar();
			attach(jobBar);
		}
	}
	
	protected BJobBar jobBar;
	
	@Override
	public void handleComponentEvent(BComponentEvent event)
	{		
		// Until a discovery has set a job, events go only to super. After that, only a jobState
		// change of the current job to success notifies the learn, so failed or canceled jobs
		// never do. super is called for every event.
		if (this.bacnetPointController().getJob()==null) { super.handleComponentEvent(event); return; }
		if (event.getSourceComponent().equals(this.bacnetPointController().job))
		{
			BNanoDiscoverJob discoverJob = event.getSourceComponent().as(BNanoDiscoverJob.class);

			if (event.getId()==BComponentEvent.PROPERTY_CHANGED
					&& event.getSlot().equals(BJob.jobState)
					&& discoverJob.getJobState().isComplete()
					&& discoverJob.getJobState().equals(BJobState.success)) {
				// The flag is set before jobComplete is called, so the learn already sees it set
				// during that call.
				discoverLearn().jobComplete = true;
				discoverLearn().jobComplete(discoverJob);		
			}
		}
		super.handleComponentEvent(event);
	}
	
	// The cast holds because makeController returns a BacnetPointController.
	BacnetPointController bacnetPointController() { return (BacnetPointController)getController(); }

	
}
