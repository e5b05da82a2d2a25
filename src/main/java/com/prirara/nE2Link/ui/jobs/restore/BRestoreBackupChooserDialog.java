/*
 * Shows a modal dialog that lists backup files in a single-selection table and lets the user pick
 * one to restore onto a given set of devices. The static open builds the dialog, sizes it and
 * opens it. The Start button is linked to the hidden startPressed action. Its handler asks a
 * BNanoRestoreDialog for restore options, then passes the devices, the chosen backup name and
 * three option flags to BRestoreJobDialog.open. Close is linked to closePressed, which only closes
 * the dialog. The owner widget must be a BNe2LinkServiceView, because the constructor, the model
 * attach and the restore options prompt all rely on it.
 */
package com.prirara.nE2Link.ui.jobs.restore;

import com.prirara.nE2Link.ui.BNanoRestoreDialog;
import com.prirara.nE2Link.ui.RestoreTableModel;
import com.prirara.nE2Link.ui.services.BNe2LinkServiceView;
import com.prirara.nE2Link.utils.BBackupFile;

import java.util.List;

import javax.baja.gx.BInsets;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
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
import javax.baja.workbench.component.table.BComponentTable;
import javax.baja.workbench.component.table.ComponentTableModel;
import javax.baja.workbench.view.BWbComponentView;

@NiagaraType
@NiagaraActions
({
 @NiagaraAction(name = "closePressed", flags = Flags.HIDDEN),
 @NiagaraAction(name = "startPressed", flags = Flags.HIDDEN)
})
public class BRestoreBackupChooserDialog
  extends BDialog
{
 // A hidden action, so it is not offered to users as a component action. Invoking it runs
 // doClosePressed by the framework's do-method convention.
 public static final Action closePressed = newAction(Flags.HIDDEN, null);

 public void closePressed()
 {
  invoke(closePressed, null, null);
 }

 // Like closePressed, this is hidden and dispatches to doStartPressed when invoked.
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

 public static final Type TYPE = Sys.loadType(BRestoreBackupChooserDialog.class);

 public static int open(BWidget owner, BComponent[] devicesToRestore, List<BBackupFile> backups, Context cx)
 {
  BRestoreBackupChooserDialog dialog = new BRestoreBackupChooserDialog(owner, devicesToRestore, backups, cx);

  // The preferred size is computed before the screen size is set from it, so the 350 height cap in
  // computePreferredSize takes effect before the dialog opens.
  dialog.setBoundsCenteredOnOwner();
  dialog.computePreferredSize();
  dialog.setScreenSizeToPreferredSize();
  dialog.open();
  return dialog.result;
 }

 @Override
 public void computePreferredSize()
 {
  BWidget c = getContent();

  c.computePreferredSize();
  // Width is fixed at 550 and height follows the content up to a cap. A content height of 200
  // gives 550x200, and a height of 600 gives 550x350, with the table taking the limited space.
  if (c.getPreferredHeight() < 350)
  {
   setPreferredSize(550, c.getPreferredHeight());
  }
  else
  {
   setPreferredSize(550, 350);
  }
 }

 public BNe2LinkServiceView getView()
 {
  return view;
 }

 // The owner is cast to BNe2LinkServiceView and BWbComponentView, so any other owner type throws
 // ClassCastException.
 private BRestoreBackupChooserDialog(BWidget owner, BComponent[] devicesToRestore, List<BBackupFile> backups, Context cx)
 {
  super(owner, "", true);
  view = (BNe2LinkServiceView)owner;
  callContext = cx;
  this.devicesToRestore = devicesToRestore;
  setTitle(getLexicon().getText("restoreChooserJobDialog.title"));
  topPane.setMargin(MARGIN);
  topPane.setPadding(PADDING);
  topPane.setContent(topContent);
  topContent.setHalign(BHalign.left);
  topContent.setColumnAlign(BHalign.left);
  topContent.setRowAlign(BValign.top);
  BLabel statusLabel = new BLabel(getLexicon().getText("restoreJobDialog.info.label"));
  statusLabel.setValign(BValign.top);
  statusLabel.setHalign(BHalign.left);
  topContent.add(null, statusLabel);
  infoLabel = new BLabel(LEX.get("restoreChooserJobDialog.Info"));
  infoLabel.setValign(BValign.top);
  infoLabel.setHalign(BHalign.left);
  topContent.add(null, infoLabel);
  bottomPane.setMargin(MARGIN);
  bottomPane.setPadding(PADDING);
  bottomContent.setRowAlign(BValign.top);
  bottomContent.setColumnAlign(BHalign.left);
  startButton = new BButton(LEX.get("RestoreJobDialog.startButton.label", "Start Restore"));
  bottomContent.add(null, startButton);
  BButton closeButton = new BButton(LEX.get("RestoreJobDialog.closeButton.label", "Close"));
  bottomContent.add(null, closeButton);
  bottomPane.setContent(bottomContent);
  ComponentTableModel.Column[] cols = makeColumns();
  model = new RestoreTableModel(cols);
  // Rows are added in list order. An empty list gives an empty table, and Start then does nothing
  // because nothing can be selected.
  for(int i = 0; i < backups.size(); i++)
  {
   model.addRow(backups.get(i));
  }
  ((BWbComponentView)this.getOwner()).attach(model);
  table = new BComponentTable(model);
  // Single selection ensures getSelectedComponent names exactly one backup for the restore.
  table.setMultipleSelection(false);
  centerPane.setPadding(PADDING);
  centerPane.setMargin(MARGIN);
  centerPane.setContent(table);
  contentPane.setTop(topPane);
  contentPane.setBottom(bottomPane);
  contentPane.setCenter(centerPane);

  // Each link name must be unique within the dialog. The links route each button's actionPerformed
  // to the matching hidden action.
  linkTo("lnkClose", closeButton, BButton.actionPerformed, closePressed );
  linkTo("lnkStart", startButton, BButton.actionPerformed, startPressed );

  setContent(contentPane);
 }


 public void doClosePressed()
 {
  close();
 }

 @Override
 public void windowClosing(BWindowEvent event)
 {
  super.windowClosing(event);
 }

 // The chooser closes only when the options prompt returns OK. Any other result leaves it open so
 // another backup can be picked. With no backup selected, Start does nothing.
 public void doStartPressed()
 {
  if (table.getSelectedComponent() == null) return;
  BNanoRestoreDialog restoreDlg = new BNanoRestoreDialog();
  if(restoreDlg.prompt(getView(), "Restore") == BDialog.OK)
  {
   // Only entries 4, 5 and 6 of the options dialog's selection array are read here. Each becomes
   // one flag passed on to the job dialog.
   boolean ipSettings = restoreDlg.getSelected()[4];
   boolean saveConfiguration = restoreDlg.getSelected()[5];
   boolean loadConfiguration = restoreDlg.getSelected()[6];

   // The selected row is cast to BBackupFile, and only its backup name is passed on. This chooser
   // is closed only after BRestoreJobDialog.open returns.
   BRestoreJobDialog.open(getView(), devicesToRestore, ((BBackupFile)table.getSelectedComponent()).getBackupName(), ipSettings, saveConfiguration, loadConfiguration, getView().getCurrentContext());
   this.close();
  }
 }

 // Column order here is the on-screen order: name, timestamp, device model.
 protected ComponentTableModel.Column[] makeColumns()
 {
  return new ComponentTableModel.Column[]
    {
      new RestoreTableModel.DisplayNameCol(LEX.get("restoreChooserJobDialog.backupName", "Backup Name")),
      new RestoreTableModel.TimestampCol(LEX.get("restoreChooserJobDialog.timestamp", "Timestamp")),
      new RestoreTableModel.DeviceModelCol(LEX.get("restoreChooserJobDialog.devicemodel", "Device Model")),

    };
 }

 protected static final double BORDER_WIDTH = 2.0D;
 protected static final BInsets MARGIN = BInsets.make(2.0D, 2.0D, 2.0D, 2.0D);
 protected static final BInsets PADDING = BInsets.make(2.0D, 2.0D, 2.0D, 2.0D);
 // Button texts and the info text come from this class's Lexicon with inline defaults. The title
 // and status label come from getLexicon() without defaults.
 protected static Lexicon LEX = Lexicon.make(BRestoreBackupChooserDialog.class);
 Context callContext;

 BEdgePane contentPane = new BEdgePane();

 BBorderPane topPane = new BBorderPane();
 // Two columns, so the status label and the info label sit side by side as a label and value pair.
 BGridPane topContent = new BGridPane(2);

 BBorderPane bottomPane = new BBorderPane();
 BGridPane bottomContent = new BGridPane(3);

 BBorderPane centerPane = new BBorderPane();

 BLabel infoLabel;

 BComponentTable table;

 BButton startButton;

 RestoreTableModel model;

 int result;

 // Kept only so it can be handed unchanged to BRestoreJobDialog when Start succeeds.
 BComponent[] devicesToRestore;

 BNe2LinkServiceView view;
}
