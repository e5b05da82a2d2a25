/*
 * Workbench manager view that lists DALI instance points under a nano component and runs discovery
 * and creation jobs for it. The controller's doDiscover submits a discover job through the
 * target's discover extension, but only when the target's status ordinal equals its "OK" tag. It
 * then resolves that job, keeps it in the controller's job field, registers for its events and
 * hands it to the learn side. handleComponentEvent watches that job and, once its jobState changes
 * to success, passes it to the learn. doAdd reads recipes from the same job, so discovery has to
 * run before add.
 */
package com.prirara.nE2Link.ui.viewManagers;

import com.prirara.nE2Link.BNanoBaseComponent;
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
import javax.baja.sys.BObject;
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
 * DALI instance manager.
 */
@NiagaraType(agent = @AgentOn(types = { "nE2Link:NanoComponent" }))
public class BDaliInstanceManager extends BSharedManager {
	/**
	 * Get the type.
	 * @return Must return the static type associated with this class.
	 */
	@Override
	public Type getType() {
		return TYPE;
	}
	
	public static final Type TYPE = Sys.loadType(BDaliInstanceManager.class);
	
	// Created on the first doLoadValue and attached only once; later loads reuse the same bar.
	protected BJobBar jobBar;
	
	public BDaliInstanceManager() {
		typeIdsList = new ArrayList<>();
	}
	
	
	@Override
	protected MgrModel makeModel() {
		return new DiscoverModel(this);
	}
	
	@Override
	protected MgrController makeController() {
		return new DiscoverController(this);
	}
	
	// discoverLearn casts the learn back to NanoDaliInstanceLearn, so that cast holds only while
	// this method returns that type.
	protected MgrLearn makeLearn() {
		return new NanoDaliInstanceLearn(this);
	}
	
	protected NanoDaliInstanceLearn discoverLearn() { return (NanoDaliInstanceLearn)getLearn(); }
	protected DiscoverController discoverController() { return (DiscoverController)getController(); }
	
	@Override
	public void doLoadValue(BObject value, Context cx) {
		super.doLoadValue(value, cx);
		// The null check keeps a second load of the view from attaching a second job bar.
		if(jobBar == null) {
			jobBar = new BJobBar();
			attach(jobBar);
		}
	}
	
	@Override
	public void handleComponentEvent(BComponentEvent event)
	{		
		// Test if discovery job is complete and successful then call jobComplete()
		if(discoverController().getJob() == null) { super.handleComponentEvent(event); return; }
		// Only events whose source is the controller's current discover job are examined; events
		// from any other component go straight to the base handling below.
		if(event.getSourceComponent().equals(discoverController().job)) {
			BNanoDiscoverJob discoverJob = event.getSourceComponent().as(BNanoDiscoverJob.class);
			// All three conditions are needed. The event must be a property change, the slot must
			// be jobState, and the state must be complete and equal to success. A job that ends as
			// failed or canceled is complete but never reaches the learn.
			if((event.getId() == BComponentEvent.PROPERTY_CHANGED) && event.getSlot().equals(BNanoDiscoverJob.jobState)
					&& discoverJob.getJobState().isComplete() 
					&& discoverJob.getJobState().equals(BJobState.success))
			{
				// The learn's flag is set before jobComplete is called with the finished job.
				discoverLearn().jobComplete = true;
				discoverLearn().jobComplete(discoverJob);
			}
		}
		
		// Reached for job and non-job events alike, so the base manager still sees every event,
		// including the one that completed the job.
		super.handleComponentEvent(event);
	}
	
	/**
	 * Implement a custom model for this manager.
	 */
	class DiscoverModel extends BSharedManager.PointModel {	
		/**
		 * Each column field stays null until makeColumns runs and fills it.
		 */
		MgrColumn.Name name;
		public NanoPropColumn status;
		public NanoPropColumn out;
		public NanoPropColumn instanceNo;
		public NanoPropColumn pollingMode;
		public NanoPropColumn enabled;
		
		
		public DiscoverModel(BDaliInstanceManager manager) {
			super(manager);
		}
		
		
		/**
		 * Return the title for the model's table.
		 */
		protected String makeTableTitle() {
			return BDaliInstanceManager.TYPE.getDisplayName(null);
		}
		
		/**
		 * Return a MgrColumn for each desired table column.
		 */
		protected MgrColumn[] makeColumns()
		{
			name = new MgrColumn.Name();
			
			out = new NanoPropColumn("Out", "out", "valueValueToString, valueToString, toString", 
					4);
			
			status = new NanoPropColumn("Status", "status", "valueValueToString, valueToString, toString", 
					4);
			
			instanceNo = new NanoPropColumn("Instance Number", "instanceNumber", "valueValueToString, valueToString, toString", 
					1);
			
			pollingMode = new NanoPropColumn("Polling Mode", "pollingMode", "valueValueToString, valueToString, toString", 
					1);
			
			enabled = new NanoPropColumn("Enabled", "enabled", "valueValueToString, valueToString, toString", 
					1);		
			
			// The order of this array is the order of the table's columns.
			return new MgrColumn[] {
					name, out, status, instanceNo, pollingMode, enabled
			};
		}
	}
	
	/**
	 * Implement a custom controller for this manager.
	 */
	class DiscoverController extends BSharedManager.PointController implements IJobProgressTracker {
		BDaliInstanceManager mgr;
		
		public DiscoverController(BDaliInstanceManager manager) {
			super(manager);
			mgr  = manager;
			
			// Clears every flag on the match command, whatever the target is.
			match.setFlags( 0 );
			
			// The target must be a BNanoComponent for this cast. When it comes from the library's
			// Core point folder, the discover, add and cancel commands lose their flags as well.
			if(((BNanoComponent)getTarget()).getOriginNameFromLibrary().equals("Library.Core.PointFolder")) 
			{
				discover.setFlags( 0 );
				add.setFlags( 0 );
				cancel.setFlags( 0 );
			}
			
			// setup library (Library component level) types for NewMenu ('Add Anything') entries
			typeNanoNameForAdd = new String[] {
					"Library.DALI.AbsoluteInput",
					"Library.DALI.GenericInput",
					"Library.DALI.LightSensor",
					"Library.DALI.OccupancySensor",
					"Library.DALI.PushButton",

					"Library.Core.PointFolder"
					};
			// Called only after typeNanoNameForAdd has been set just above.
			createLibraryIdsList();
		}
		
		@Override
		public void updateCommands() {
			super.updateCommands();
		}
		
		public CommandArtifact doCancel(Context cx) throws Exception {
			// Does nothing when no discover job has been started.
			if( job != null )  { job.cancel(); }
			return null;
		}
		
		public CommandArtifact doAdd(Context cx) {			
			try {
				// The finally block closes this dialog on every path, including the early return
				// when nothing is selected.
				BDaliInstanceManager.this.ShowDialog("Loading", "Please wait");

				// Returns when there is no learn or no row is selected in the learn table.
				if(mgr.getLearn() == null || getLearnTable().getSelectedObjects().length <= 0)
					return null;

				Object[] templates = getLearnTable().getSelectedObjects();
				BNanoBaseComponent network = (BNanoBaseComponent)getManager().getTarget();

				// Uses the first BNanoDiscoverExtension child when the network reports having one,
				// otherwise null.
				BNanoDiscoverExtension discoverExtension = 
						network.hasDiscoverExtension() ?
						network.getChildren(BNanoDiscoverExtension.class)[0] : null;

				if(templates.length > 0) {
					// Recipes come from the job stored by doDiscover, so add relies on an earlier
					// discovery in this controller.
					BNanoRecipes recipes = ((BNanoDiscoverJob) getJob()).getRecipes();
					BDiscoveredNanoObjects objectsToCreate = new BDiscoveredNanoObjects();
					for(int i = 0; i < templates.length; i++) {
						// Every selected learn row is cast to BDiscoveredNanoObject.
						objectsToCreate.add((BDiscoveredNanoObject)templates[i]);
					}

					BNanoRecipeExecutorJobParam param = new BNanoRecipeExecutorJobParam(objectsToCreate, recipes);
					discoverExtension.submitRecipeExecutorJob(param);
				}
			} finally {											
				BDaliInstanceManager.this.CloseDialog();
			}
			return null;
		}
		
		@Override
		public CommandArtifact doDiscover(Context cx) throws Exception 
		{
			// The base discover runs first, before the status check.
			super.doDiscover(cx);
			BNanoBaseComponent inputDevice = (BNanoBaseComponent)getManager().getTarget();

			/*
			 * Get status value and check to see if it is ok before attempting to discover
			 */
			Property statusProp = inputDevice.getProperty( "status" );
			BEnumRange range = (statusProp != null) ? (BEnumRange) inputDevice.getSlotFacets(statusProp).getFacet("range") : null;
			// Falls back to -1 when the status slot has no range facet or the range has no "OK"
			// tag. For example, if the range maps "OK" to ordinal 0, ok_value is 0.
			int ok_value = ( (range == null) || !range.isTag( "OK" ) ) ? -1 : range.tagToOrdinal( "OK" );

			// Discovery goes ahead only when the current status ordinal equals ok_value. Otherwise
			// the unavailable dialog is shown.
			if((inputDevice != null)
					&& (statusProp != null)
					&& (inputDevice.get(statusProp).as(BStatusEnum.class)).getEnum().getOrdinal() == ok_value)
			{
				BNanoDiscoverExtension discoverExtension = 
						inputDevice.hasDiscoverExtension() ?
								inputDevice.getChildren(BNanoDiscoverExtension.class)[0] : null;

						if(discoverExtension != null)
						{
							// The discover job is parameterised with the device's handle ord.
							BNanoDiscoverJobParam param = new BNanoDiscoverJobParam(inputDevice.getHandleOrd());
							BOrd jobOrd = discoverExtension.submitDiscoverJob(param);

							BComponentSpace space = inputDevice.getComponentSpace();
							// On a proxy component space, syncing pulls in the server's changes
							// before the returned job ord is resolved.
							if( space.isProxyComponentSpace() ) {
								space.sync();
							}

							// The job ord is resolved relative to the device's Ne2 device
							// extension.
							BNanoDiscoverJob nanoDiscoverJob = (BNanoDiscoverJob) jobOrd.resolve(inputDevice.getNe2DeviceExt()).get();
							job = nanoDiscoverJob;

							// Registering makes this job's property changes reach
							// handleComponentEvent, which is what detects success.
							getManager().registerForComponentEvents(nanoDiscoverJob);

							// The learn is given the same job object that the controller keeps.
							BDaliInstanceManager.this.getLearn().setJob(job);
						}
			}
			else
			{
				// Title and text are read from the manager's lexicon.
				BDialog.open(this.getManager(), 
						BDaliInstanceManager.this.getLexicon().get( "DiscoverDialog.Unavailable.title" ),
						BDaliInstanceManager.this.getLexicon().get( "DiscoverDialog.Unavailable.Network.text" ), 
						BDialog.OK);
			}
			return null;
		}
		
		@Override
		public BSimpleJob getJob() {
			// Returns the controller's job field, which stays null until doDiscover resolves a
			// job.
			return job;
		}
		
		/**
		 * Callback of IJobProgressTracker; progress changes are ignored here.
		 */
		public void job_changed(BJob job, Property property, BValue value,	Context context)
		{
		}
	}
}
