/*
 * A Workbench manager view for nE2Link:NanoComponent targets that lists device components, runs a
 * discovery job and lets the user set a DALI short address or identify one selected discovered
 * row. The model supplies the table columns, the learn side shows discovered objects, and the
 * controller owns the commands and the current job. doDiscover and doSetShortAddress submit a job
 * through the target's discover extension, resolve it, store it in the controller's job field,
 * register for its events and hand it to the learn. handleComponentEvent then watches that job's
 * jobState and, on success, tells the learn the job is complete. doAdd turns the selected learn
 * rows into a recipe executor job, using the recipes of the current job.
 */
package com.prirara.nE2Link.ui.viewManagers;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoComponent;
import com.prirara.nE2Link.BNanoDiscoverExtension;
import com.prirara.nE2Link.actions.BNanoAction;
import com.prirara.nE2Link.jobs.BDiscoveredNanoObject;
import com.prirara.nE2Link.jobs.BDiscoveredNanoObjects;
import com.prirara.nE2Link.jobs.BNanoDiscoverJob;
import com.prirara.nE2Link.jobs.BNanoDiscoverJobParam;
import com.prirara.nE2Link.jobs.BNanoRecipeExecutorJobParam;
import com.prirara.nE2Link.jobs.BNanoRecipes;
import com.prirara.nE2Link.jobs.BNanoSetShortAddressJob;
import com.prirara.nE2Link.jobs.BNanoSetShortAddressJobParam;
import com.prirara.nE2Link.jobs.IJobProgressTracker;
import com.prirara.nE2Link.ui.discover.BDiscoverParamsDialog;
import com.tridium.workbench.fieldeditors.BIntegerFE;
import com.tridium.workbench.job.BJobBar;

import java.util.ArrayList;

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
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrModel;

@NiagaraType(agent=@AgentOn(types="nE2Link:NanoComponent"))
public class BDaliDeviceManager extends BSharedManager {
  @Override
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BDaliDeviceManager.class);
  
  /**
   * Both fields are inherited: typeIdsList starts empty, and extColumnId is 1, the same position
   * the ext column holds in the array DiscoverModel.makeColumns returns (name at 0, ext at 1).
   */
  public BDaliDeviceManager() {
    typeIdsList = new ArrayList<>();
    extColumnId = 1;
  }
  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  protected MgrModel makeModel()
  {
    return new DiscoverModel(this);
  }
  
  protected MgrController makeController()
  {
    return new DiscoverController(this);
  }
  
  protected MgrLearn makeLearn()
  {
    return new NanoDaliDeviceLearn(this);
  }

  /**
   * The casts here and in discoverController hold because makeLearn and makeController create
   * exactly these types.
   */
  protected NanoDaliDeviceLearn discoverLearn()
  {
    return (NanoDaliDeviceLearn)getLearn();
  }

  protected DiscoverController discoverController()
  {
    return (DiscoverController)getController();
  }

  public void doLoadValue(BObject value, Context cx)
	{
		super.doLoadValue(value, cx);
		// The null check makes the job bar get created and attached only once, so loading a new
		// value does not attach a second bar.
		if(jobBar == null)
		{
		  jobBar = new BJobBar();
		  attach(jobBar);
		}
	}

  protected BJobBar jobBar;

  public void handleComponentEvent(BComponentEvent event) {
    // Until a job has been submitted, events go only to the base handler. After that, only events
    // whose source is the controller's current job are handled here.
    if (discoverController().getJob() == null)
    {
      super.handleComponentEvent(event);
      return;
    }
    // Components are compared with the controller's job field, so events from any other component
    // skip this block and only reach the base handler below.
    if (event.getSourceComponent().equals(discoverController().job))
    {
      if (event.getSourceComponent() instanceof BNanoDiscoverJob) {
        BNanoDiscoverJob discoverJob = event.getSourceComponent().as(BNanoDiscoverJob.class);
        // Only a change of jobState that ends in success tells
        // the learn side the job is complete. Failed or cancelled jobs are ignored here.
        if ((event.getId() == BComponentEvent.PROPERTY_CHANGED) && (event.getSlot().equals(BNanoDiscoverJob.jobState))) {
          if (discoverJob.getJobState().isComplete()) {
            if (discoverJob.getJobState().equals(BJobState.success)) {
              discoverLearn().jobComplete = true;
              discoverLearn().jobComplete(discoverJob);
            }
          }
        }
      } else {
    	  // Within this class the job field is only ever assigned a discover job or a
    	  // set-short-address job, so any other source that equals the job is cast to the latter.
    	  BNanoSetShortAddressJob shortAddressJob = event.getSourceComponent().as(BNanoSetShortAddressJob.class);
          if ((event.getId() == BComponentEvent.PROPERTY_CHANGED) && (event.getSlot().equals(BNanoSetShortAddressJob.jobState))) {
            if (shortAddressJob.getJobState().isComplete()) {
              if (shortAddressJob.getJobState().equals(BJobState.success)) {
                discoverLearn().jobComplete = true;
                discoverLearn().jobComplete(shortAddressJob);
              }
            }
          }
        }
    }
    // Every event reaches the base handler, including those already handled above.
    super.handleComponentEvent(event);
  }

  /**
   * Controller that adds the short-address and identify commands and holds the job that both the
   * event handler and doAdd read; job_changed is empty because completion is tracked through
   * component events instead.
   */
  class DiscoverController extends BSharedManager.PointController implements IJobProgressTracker
  {
    BDaliDeviceManager mgr;
    SetShortAddress  setShortAddress;
    Identify         identify;

    public DiscoverController(BDaliDeviceManager manager)
    {
      super(manager);

      mgr = manager;
      match.setFlags(0);

      setShortAddress = new SetShortAddress(manager);
      identify = new Identify(manager);

      // For a target whose library origin is the device folder, these commands get flags 0.
      // Otherwise the two DALI commands get flags 15 but start disabled until updateCommands sees
      // exactly one selected learn row.
      if(((BNanoComponent)getTarget()).getOriginNameFromLibrary().equals("Library.Core.DeviceFolder")){
        discover.setFlags(0);
        add.setFlags(0);
        cancel.setFlags(0);
        setShortAddress.setFlags(0);
        identify.setFlags(0);
      }else{
        setShortAddress.setFlags(15);
        identify.setFlags(15);
      
        setShortAddress.setEnabled(false);
        identify.setEnabled(false);
      }

      // The inherited list of library names is assigned before createLibraryIdsList is called.
      typeNanoNameForAdd = new String[] {"Library.DALI.Commands", "Library.DALI.ControlGear", "Library.DALI.InputDevice", "Library.DALI.DT8_CCT", "Library.DALI.DT8_RGBW", "Library.Core.DeviceFolder"};

      createLibraryIdsList();
    }

    /**
     * Returns only the first selected learn row; for selected rows {3, 5} the result is 3, and
     * with nothing selected it is -1.
     */
    public int getSelectedRowId()
    {
      int[] rows = getLearnSelectedRows();
      if (rows.length > 0) {
        return rows[0];
      }
      return -1;
    }

    /**
     * The three extra commands are placed ahead of those returned by the base controller.
     */
    protected MgrController.IMgrCommand[] makeCommands()
    {
      return append(new MgrController.IMgrCommand[] { allDescendants, setShortAddress, identify }, super.makeCommands());
    }

    /**
     * Asks for a new short address and submits a set-short-address job for the selected row. The
     * job parameter joins the row id and the address with a semicolon, so row 2 with address 17
     * gives "2;17".
     */
    public CommandArtifact doSetShortAddress() throws Exception
    {
      String id = String.valueOf(getSelectedRowId());

      BIntegerFE fe = new BIntegerFE();
      // The min and max facets limit the editor to addresses 0 through 63, and it opens at 0.
      Context cx = new BasicContext(Context.NULL, BFacets.make(new String[] { "min", "max" }, new BInteger[] { BInteger.make(0), BInteger.make(63) }));
      fe.loadValue(BInteger.make(0), cx);
      int result = BDialog.open(mgr, "Set Short Address", fe, BDialog.OK_CANCEL, null);
      // The editor value is saved whatever button was pressed; it is only used on OK.
      fe.saveValue();

      // The job is submitted only for OK with a selected row. An id of "-1" means no
      // learn row is selected.
      if ((result == BDialog.OK) && 
        (!id.equals("-1")))
      {
        String newValue = String.valueOf(fe.getCurrentValue());

        BNanoComponent network = (BNanoComponent)getTarget();

        Property statusProp = network.getProperty("status");
        BEnumRange range = statusProp != null ? (BEnumRange)network.getSlotFacets(statusProp).getFacet("range") : null;
        // The network counts as available only when its status ordinal equals the ordinal of the
        // "OK" tag; with no range facet or no such tag, ok_value falls back to -1.
        int ok_value = (range != null) && (range.isTag("OK")) ? range.tagToOrdinal("OK") : -1;

        if ((network == null) || (statusProp == null) || (network.get(statusProp).as(BStatusEnum.class).getEnum().getOrdinal() != ok_value)) {
          BDialog.open(getManager(), BDaliDeviceManager.this.getLexicon().get("DiscoverDialog.Unavailable.title"), BDaliDeviceManager.this.getLexicon().get("DiscoverDialog.Unavailable.Network.text"), BDialog.OK);
        }
        else {
          BNanoDiscoverExtension discoverExtension = network.hasDiscoverExtension() ? network.getChildren(BNanoDiscoverExtension.class)[0] : null;

          if (discoverExtension != null)
          {
            BNanoSetShortAddressJobParam param = new BNanoSetShortAddressJobParam(network.getHandleOrd(), id + ";" + newValue);
            BOrd jobOrd = discoverExtension.submitSetShortAddressJob(param);
            BComponentSpace space = network.getComponentSpace();
            // A proxy space is synced so the newly submitted job can be resolved from its ord on
            // the next line.
            if (space.isProxyComponentSpace()) {
              space.sync();
            }
            BNanoSetShortAddressJob shortAddressJob = (BNanoSetShortAddressJob)jobOrd.resolve(network.getNe2DeviceExt()).get();

            // These three steps must all happen for completion to be seen: handleComponentEvent
            // compares against job, only registered components send events, and the learn needs
            // the job to show its results.
            job = shortAddressJob;
            getManager().registerForComponentEvents(job);
            BDaliDeviceManager.this.getLearn().setJob(job);
          }
        }
      }
      return null;
    }
    
    /**
     * Invokes the target's "Identify" action, passing the selected row id as a string; the command
     * is enabled only while exactly one row is selected.
     */
    public CommandArtifact doIdentify() throws Exception
    {
      BString id = BString.make(String.valueOf(getSelectedRowId()));
      BNanoComponent network = (BNanoComponent)getTarget();
      Property p = network.nanoActionsByName.get("Identify");
      BNanoAction action = (BNanoAction)network.get(p);
      action.invoke(network, id);
      return null;
    }
    
    public CommandArtifact	doCancel(Context cx)
    throws Exception
    {
      // With no job submitted yet, cancel does nothing.
      if (job != null) {
        job.cancel();
      }

      return null;
    }

    /**
     * Shows a wait dialog while the selected learn rows are sent to a recipe executor job; the
     * finally block closes the dialog even when a step throws.
     */
    public CommandArtifact doAdd(Context cx)
    {
      try
      {
        BDaliDeviceManager.this.ShowDialog("Loading", "Please wait");

        if ((mgr.getLearn() != null) && (getLearnTable().getSelectedObjects().length > 0))
        {
          Object[] templates = getLearnTable().getSelectedObjects();

          BNanoBaseComponent network = (BNanoBaseComponent)getManager().getTarget();
          BNanoDiscoverExtension discoverExtension = network.hasDiscoverExtension() ? network.getChildren(BNanoDiscoverExtension.class)[0] : null;

          if (templates.length > 0)
          {
            BNanoRecipes recipes = null;
            // Recipes come from whichever job ran last, whether a discovery or a short-address
            // job.
            if (getJob() instanceof BNanoDiscoverJob)
            {
              recipes = ((BNanoDiscoverJob)getJob()).getRecipes();
            }
            else {
              recipes = ((BNanoSetShortAddressJob)getJob()).getRecipes();
            }
            BDiscoveredNanoObjects objectsToCreate = new BDiscoveredNanoObjects();
            for (int t = 0; t < templates.length; t++) {
              // Each selected learn row is cast to BDiscoveredNanoObject and added to the set to
              // create.
              objectsToCreate.add((BDiscoveredNanoObject)templates[t]);
            }
            BNanoRecipeExecutorJobParam param = new BNanoRecipeExecutorJobParam(objectsToCreate, recipes);
            discoverExtension.submitRecipeExecutorJob(param);
          }
        }
        return null;
      }
      finally
      {
        BDaliDeviceManager.this.CloseDialog();
      }
    }

    public CommandArtifact doDiscover(Context cx) throws Exception
    {
      // The base discover step runs before the parameter dialog is shown.
      super.doDiscover(cx);

      // The parameters dialog comes first. Any result other than OK ends discovery before any job
      // is submitted.
      int result = BDiscoverParamsDialog.open(getManager(), BDaliDeviceManager.this.getLexicon().get("DiscoverDialog.title"), (BNanoBaseComponent)getManager().getTarget(), getManager().getCurrentContext());
      if (result != BDialog.OK) {
        return null;
      }
      BNanoBaseComponent network = (BNanoBaseComponent)getManager().getTarget();

      Property statusProp = network.getProperty("status");
      BEnumRange range = statusProp != null ? (BEnumRange)network.getSlotFacets(statusProp).getFacet("range") : null;
      int ok_value = (range != null) && (range.isTag("OK")) ? range.tagToOrdinal("OK") : -1;

      // The same OK-status check as doSetShortAddress; an unavailable network shows a message and
      // no job is submitted.
      if ((network == null) || (statusProp == null) || (network.get(statusProp).as(BStatusEnum.class).getEnum().getOrdinal() != ok_value)) {
        BDialog.open(getManager(), BDaliDeviceManager.this.getLexicon().get("DiscoverDialog.Unavailable.title"), BDaliDeviceManager.this.getLexicon().get("DiscoverDialog.Unavailable.Network.text"), BDialog.OK);
      }
      else {
        BNanoDiscoverExtension discoverExtension = network.hasDiscoverExtension() ? network.getChildren(BNanoDiscoverExtension.class)[0] : null;

        if (discoverExtension != null)
        {
          BNanoDiscoverJobParam param = new BNanoDiscoverJobParam(network.getHandleOrd());
          BOrd jobOrd = discoverExtension.submitDiscoverJob(param);
          BComponentSpace space = network.getComponentSpace();
          if (space.isProxyComponentSpace()) {
            space.sync();
          }
          BNanoDiscoverJob nanoDiscoverJob = (BNanoDiscoverJob)jobOrd.resolve(network.getNe2DeviceExt()).get();

          job = nanoDiscoverJob;
          getManager().registerForComponentEvents(job);
          BDaliDeviceManager.this.getLearn().setJob(job);
        }
      }
      return null;
    }

    public BSimpleJob getJob()
    {
      return job;
    }

    public void job_changed(BJob job, Property property, BValue value, Context context)
    {
    }

    /**
     * With exactly one learn row selected both DALI commands are enabled; with zero or two or more
     * they are disabled, and the base controller then updates its own commands.
     */
    public void updateCommands()
    {
      int[] learnSel = getLearnSelectedRows();
      if (learnSel.length == 1) {
        setShortAddress.setEnabled(true);
        identify.setEnabled(true);
      } else {
        setShortAddress.setEnabled(false);
        identify.setEnabled(false);
      }
      super.updateCommands();
    }

    /**
     * Command whose label comes from the target device extension's lexicon under the key
     * "SetShortAddress"; invoking it runs doSetShortAddress. doMerge returns this command
     * unchanged.
     */
    class SetShortAddress extends MgrController.MgrCommand
    {
      SetShortAddress(BWidget owner) {
        super(owner, ((BNanoComponent)((BDaliDeviceManager)owner).getTarget()).getNe2DeviceExt().getLexicon(), "SetShortAddress");
      }

      public CommandArtifact doInvoke()
        throws Exception
      {
        return doSetShortAddress();
      }

      public Command doMerge(Command c)
      {
        return this;
      }
    }
    
    /**
     * Same pattern as SetShortAddress, with the key "Identify" and doIdentify as the action.
     */
    class Identify extends MgrController.MgrCommand
    {
      Identify(BWidget owner) {
        super(owner, ((BNanoComponent)((BDaliDeviceManager)owner).getTarget()).getNe2DeviceExt().getLexicon(), "Identify");
      }

      public CommandArtifact doInvoke()
        throws Exception
      {
        return doIdentify();
      }

      public Command doMerge(Command c)
      {
        return this;
      }
    }

  }

  /**
   * Table model for the device list; the column fields are set in makeColumns.
   */
  class DiscoverModel extends BSharedManager.PointModel
  { MgrColumn.Name name;
    public BSharedManager.NanoExtCol ext;
    public BSharedManager.NanoPropColumn status;
    public BSharedManager.NanoPropColumn shortAddress;
    public BSharedManager.NanoPropColumn deviceId;
    public BSharedManager.NanoPropColumn enabled;

    public DiscoverModel(BDaliDeviceManager manager)
    {
      super(manager);
    }

    protected String makeTableTitle() {
      return BDaliDeviceManager.TYPE.getDisplayName(null);
    }
    
    /**
     * Returns five columns in display order: name, extensions, status, short address and enabled.
     */
    protected MgrColumn[] makeColumns()
    {
      name = new MgrColumn.Name();
      ext = new NanoExtCol("Exts", 4, BImage.make("local:|module://icons/x16/navOnly/points.png"));     
      status = new BSharedManager.NanoPropColumn("Status", "status", "valueValueToString, valueToString, toString", 4);
      shortAddress = new BSharedManager.NanoPropColumn("Short Address", "shortAddress", "valueValueToString, valueToString, toString", 1);
      enabled = new BSharedManager.NanoPropColumn("Enabled", "enabled", "valueValueToString, valueToString, toString", 1);
      
      return new MgrColumn[] {name, ext, status, shortAddress, enabled};
    }
  }
}
