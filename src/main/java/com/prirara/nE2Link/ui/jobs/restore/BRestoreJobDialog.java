/*
 * Runs a restore of one backup onto a set of devices in a modal dialog, showing per-device status
 * and overall progress. Construction submits a restore job with an empty parameter to the
 * BNe2LinkService behind the owner view, then resolves it. The job therefore exists before Start,
 * and the status column can bind to it. Start invokes the job's execute action with the real
 * parameters. The dialog passes itself to a JobChangedSubscriber: job_changed disables Start when
 * the start time changes and updates the progress label. Close and window closing both call
 * cleanUp, which cancels an unfinished job, removes per-device status properties, unsubscribes and
 * removes the job from the job service.
 */
package com.prirara.nE2Link.ui.jobs.restore;

import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.jobs.IJobProgressTracker;
import com.prirara.nE2Link.jobs.IStatusJob;
import com.prirara.nE2Link.jobs.JobChangedSubscriber;
import com.prirara.nE2Link.jobs.restore.BNanoRestoreJob;
import com.prirara.nE2Link.jobs.restore.BNanoRestoreParam;
import com.prirara.nE2Link.services.BNe2LinkService;
import com.prirara.nE2Link.ui.Ne2DeviceExtParentTableCellRenderer;
import com.prirara.nE2Link.ui.Ne2DeviceExtParentTableModel;
import com.prirara.nE2Link.ui.services.BNe2LinkServiceView;
import com.prirara.nE2Link.ui.services.Ne2LinkServiceTableController;
import com.prirara.nE2Link.utils.BSoftwareManager;
import com.tridium.workbench.util.WbUtil;

import javax.baja.gx.BInsets;
import javax.baja.job.BJob;
import javax.baja.job.BJobService;
import javax.baja.job.BSimpleJob;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.event.BWindowEvent;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.component.table.BComponentTable;
import javax.baja.workbench.component.table.ComponentTableModel;
import javax.baja.workbench.view.BWbComponentView;

@NiagaraType
@NiagaraActions
({
 @NiagaraAction(name = "closePressed", flags = Flags.HIDDEN),
 @NiagaraAction(name = "startPressed", flags = Flags.HIDDEN)
})
public class BRestoreJobDialog
  extends BDialog
  implements IJobProgressTracker
{
 public static final Action closePressed = newAction(Flags.HIDDEN, null);

 public void closePressed()
 {
  invoke(closePressed, null, null);
 }

 public static final Action startPressed = newAction(Flags.HIDDEN, null);

 public void startPressed()
 {
  invoke(startPressed, null, null);
 }


 @Override
 public Type getType()
 {
  return TYPE;
 }

 public static final Type TYPE = Sys.loadType(BRestoreJobDialog.class);

 // The returned result is 1 once Start has been pressed and 2 after the Close button. Closing the
 // window without pressing either leaves the default 0.
 public static int open(BWidget owner, BComponent[] devicesToRestore, String backupName, boolean ipSettings, boolean saveConfiguration, boolean loadConfiguration, Context cx)
 {
  BRestoreJobDialog dialog = new BRestoreJobDialog(owner, devicesToRestore, backupName, ipSettings, saveConfiguration, loadConfiguration, cx);
  dialog.setBoundsCenteredOnOwner();
  dialog.open();
  return dialog.result;
 }

 public BNe2LinkServiceView getView()
 {
  return view;
 }

 private BRestoreJobDialog(BWidget owner, BComponent[] devicesToRestore, String backupName, boolean ipSettings, boolean saveConfiguration, boolean loadConfiguration, Context cx)
 {
  super(owner, "", true);
  // Both this cast and the one in makeJob require the owner to be a BNe2LinkServiceView. Any other
  // widget throws ClassCastException.
  view = (BNe2LinkServiceView)owner;
  callContext = cx;
  this.devicesToRestore = devicesToRestore;
  this.backupName = backupName;
  this.ipSettings = ipSettings;
  this.saveConfiguration = saveConfiguration;
  this.loadConfiguration = loadConfiguration;

  // This must run before makeColumns, because the status column is built with the job cast to
  // IStatusJob. Reordering would pass it a null job.
  job = makeJob();

  setTitle(getLexicon().getText("restoreJobDialog.title"));
  topPane.setMargin(MARGIN);
  topPane.setPadding(PADDING);
  topPane.setContent(topContent);
  topContent.setHalign(BHalign.left);
  topContent.setColumnAlign(BHalign.left);
  topContent.setRowAlign(BValign.top);
  topContent.add(null, new BLabel(getLexicon().getText("restoreJobDialog.progress.label")));
  // Placeholder until job_changed reports progress.
  progressLabel = new BLabel("0 %");
  topContent.add(null, progressLabel);
  BLabel statusLabel = new BLabel(getLexicon().getText("restoreJobDialog.info.label"));
  statusLabel.setValign(BValign.top);
  statusLabel.setHalign(BHalign.left);
  topContent.add(null, statusLabel);
  infoLabel = new BLabel(LEX.get("restoreJobDialog.Info"));
  infoLabel.setValign(BValign.top);
  infoLabel.setHalign(BHalign.left);
  topContent.add(null, infoLabel);
  bottomPane.setMargin(MARGIN);
  bottomPane.setPadding(PADDING);
  bottomContent.setRowAlign(BValign.top);
  bottomContent.setColumnAlign(BHalign.left);
  startButton = new BButton(LEX.get("restoreJobDialog.startButton.label", "Start Restore"));
  bottomContent.add(null, startButton);
  BButton closeButton = new BButton(LEX.get("restoreJobDialog.closeButton.label", "Close"));
  bottomContent.add(null, closeButton);
  bottomPane.setContent(bottomContent);
  ComponentTableModel.Column[] cols = makeColumns();
  model = new Ne2DeviceExtParentTableModel(cols);
  ((BWbComponentView)this.getOwner()).attach(model);
  table = new BComponentTable(model);
  table.setController(new Ne2LinkServiceTableController());
  table.setCellRenderer(new Ne2DeviceExtParentTableCellRenderer());
  // The table is display-only: it shows devices and their job status but cannot be edited or
  // selected.
  table.setEnabled(false);
  model.addRows(this.devicesToRestore);
  centerPane.setPadding(PADDING);
  centerPane.setMargin(MARGIN);
  centerPane.setContent(table);
  contentPane.setTop(topPane);
  contentPane.setBottom(bottomPane);
  contentPane.setCenter(centerPane);

  linkTo("lnkClose", closeButton, BButton.actionPerformed, closePressed );
  linkTo("lnkStart", startButton, BButton.actionPerformed, startPressed );

  // Created after the job exists so it can watch that job. cleanUp later unsubscribes it.
  jobChangedSubscriber = new JobChangedSubscriber(this, job, cx);
  // the job itself is executed in doStartPressed
  setContent(contentPane);
 }

 @Override
 public void computePreferredSize()
 {
  BWidget c = getContent();

  c.computePreferredSize();
  // Width is fixed at 1000 to fit the nine device columns, and height follows the content.
  setPreferredSize(1000, c.getPreferredHeight());
 }

 // Steps run in order inside one try. If the job is null, nothing is done, including
 // unsubscribing. If any device has no BNe2DeviceExt child, indexing [0] throws, and the outer
 // catch silently skips every later step.
 private void cleanUp()
 {
  try
  {
   if(job == null)
   {
    return;
   }

   // Only an unfinished job is cancelled, so closing after a completed restore leaves its final
   // state intact.
   if(!job.getJobState().isComplete())
   {
    job.cancel();
   }

   for(BComponent device : devicesToRestore)
   {
    BNe2DeviceExt ne2DeviceExt = device.getChildren(BNe2DeviceExt.class)[0];
    // The status property name comes from the job, which must implement IStatusJob. Devices
    // without that property are skipped.
    Property statusProp = ne2DeviceExt.getProperty(((IStatusJob)job).getStatusPropName());
    if(statusProp != null)
    {
     ne2DeviceExt.remove(statusProp);
    }
   }

   if(jobChangedSubscriber != null)
   {
    jobChangedSubscriber.unsubscribeAll();
   }

   BJobService jobService;
   // The job service is looked up through the shell when the owner is a BWbShell, and through the
   // owner widget otherwise. A null result skips removal.
   if(this.getOwner() instanceof BWbShell)
   {
    jobService = (BJobService)WbUtil.findService(null, BJobService.TYPE, (BWbShell)getOwner());
   }
   else
   {
    jobService = (BJobService)WbUtil.findService(getOwner(), BJobService.TYPE);
   }
   if(jobService != null)
   {
    try
    {
     jobService.remove(job);
    }
    catch (Exception e)
    {
     // ignored, removing the job from the job service is best effort
    }
   }
  }
  catch (Exception e){} // errors during cleanup are ignored
 }

 // The job is submitted with a default BNanoRestoreParam only to create it. The real devices and
 // options are sent later by executeJob. The ord returned by the submit is resolved against the
 // service after a sync attempt, and a failed sync does not stop the resolve.
 protected BSimpleJob makeJob()
 {
  BNe2LinkService service =  (BNe2LinkService) ((BNe2LinkServiceView) this.getOwner()).getCurrentValue();
  BOrd restoreJob = service.submitRestoreJob(new BNanoRestoreParam());

  try
  {
   service.getComponentSpace().sync();
  }
  catch (Exception e)
  {
   // sync failures are ignored
  }

  return (BSimpleJob)restoreJob.resolve(service).get();
 }

 // Parameters are built from the values captured in the constructor. A null job returns null, and
 // doStartPressed ignores the return value in either case.
 protected BValue executeJob()
 {
  if(job != null)
  {
   BNanoRestoreParam params = new BNanoRestoreParam(devicesToRestore, backupName, ipSettings, saveConfiguration, loadConfiguration);
   return job.invoke(BNanoRestoreJob.execute, params, callContext);
  }
  return null;
 }


 public void doClosePressed()
 {
  cleanUp();
  // Marks the dialog as closed by the button. open returns this value.
  result = 2;
  close();
 }

 @Override
 public void windowClosing(BWindowEvent event)
 {
  // Cleans up on window closing too, so the job is cancelled and unsubscribed however the dialog
  // is dismissed.
  cleanUp();
  super.windowClosing(event);
 }

 // Start stays enabled until job_changed sees the job's startTime change. Until then, another
 // press invokes execute again.
 public void doStartPressed()
 {
  executeJob();
  result = 1;
 }

 protected ComponentTableModel.Column[] makeColumns()
 {
  // The column order here is the on-screen order. The last column reads per-device status through
  // the job, so job must already be set.
  return new ComponentTableModel.Column[]
    {
      new Ne2DeviceExtParentTableModel.DisplayNameCol(
        LEX.get("Ne2LinkServiceView.DisplayNameCol.defaultName", "Name")),
      new Ne2DeviceExtParentTableModel.CommSettingsStatusIconCol(
        LEX.get("Ne2LinkServiceView.CommSettingsStatusIconCol.defaultName", "Icon")),
     new Ne2DeviceExtParentTableModel.CommSettingsStatusTextCol(
        LEX.get("Ne2LinkServiceView.CommSettingsStatusTextCol.defaultName", "Communication Status")),
     new Ne2DeviceExtParentTableModel.CommSettingsAddressCol(
         LEX.get("Ne2LinkServiceView.TimestampCol.defaultName", "Address")),
      new Ne2DeviceExtParentTableModel.SoftwareManagerPropColI(
        LEX.get("Ne2LinkServiceView.DeviceNameCol.defaultName", "nE2 Device Name"),
        BSoftwareManager.deviceName),
      new Ne2DeviceExtParentTableModel.SoftwareManagerPropColI(
        LEX.get("Ne2LinkServiceView.DeviceModelCol.defaultName", "nE2 Device Model"),
        BSoftwareManager.model),
      new Ne2DeviceExtParentTableModel.SoftwareManagerPropColI(
        LEX.get("Ne2LinkServiceView.OSVersionCol.defaultName", "OS Version"),
        BSoftwareManager.oSVersion),
      new Ne2DeviceExtParentTableModel.SoftwareManagerPropColI(
        LEX.get("Ne2LinkServiceView.SerialNumberCol.defaultName", "Serial Number"),
        BSoftwareManager.serialNumber),
      new Ne2DeviceExtParentTableModel.Ne2DeviceExtJobStatusCol(
        LEX.get("Ne2LinkServiceView.RestoreStatusCol.defaultName", "Status"), (IStatusJob)job)
    };
 }

 protected static final double BORDER_WIDTH = 2.0D;
 protected static final BInsets MARGIN = BInsets.make(2.0D, 2.0D, 2.0D, 2.0D);
 protected static final BInsets PADDING = BInsets.make(2.0D, 2.0D, 2.0D, 2.0D);
 protected static Lexicon LEX = Lexicon.make(BRestoreJobDialog.class);
 Context callContext;

 BEdgePane contentPane = new BEdgePane();

 BBorderPane topPane = new BBorderPane();
 BGridPane topContent = new BGridPane(2);

 BBorderPane bottomPane = new BBorderPane();
 BGridPane bottomContent = new BGridPane(3);

 BBorderPane centerPane = new BBorderPane();

 BLabel progressLabel;
 BLabel infoLabel;

 BComponentTable table;

 BButton startButton;

 Ne2DeviceExtParentTableModel model;

 // Stays 0 until Start or Close sets it.
 int result;

 BComponent[] devicesToRestore;

 BSimpleJob job;
 JobChangedSubscriber jobChangedSubscriber;

 String backupName;
 boolean ipSettings;
 boolean saveConfiguration;
 boolean loadConfiguration;

 BNe2LinkServiceView view;

 @Override
 public void job_changed(BJob job, Property property, BValue value, Context context)
 {
  // Properties are matched by identity with the job type's slots. The first startTime change locks
  // Start against a second run.
  if(property.equals(BNanoRestoreJob.startTime))
  {
   startButton.setEnabled(false);
  }

  if(property.equals(BNanoRestoreJob.endTime))
  {
  }

  if(property.equals(BNanoRestoreJob.progress))
  {
   // The progress value is shown via toString with a percent sign, so a value of 42 displays as
   // "42 %".
   progressLabel.setText(value.toString() + " %");
  }
 }
}
