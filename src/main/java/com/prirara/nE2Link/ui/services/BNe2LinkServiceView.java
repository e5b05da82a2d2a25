/*
 * Builds the Workbench view of the nE2Link service. On each load it walks the whole component
 * space from the root and collects every component that directly holds a BNe2DeviceExt. It shows
 * these in a table whose columns read the link state and BSoftwareManager properties. Two buttons
 * under the table run backup and restore on whatever rows are selected when a button is pressed.
 * The commands are made once per view, but the model and table are rebuilt by every doLoadValue,
 * so getTable returns null until the first load.
 */
package com.prirara.nE2Link.ui.services;

import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.jobs.backup.BNanoBackupParam;
import com.prirara.nE2Link.services.BNe2LinkService;
import com.prirara.nE2Link.ui.BNanoComponentTable;
import com.prirara.nE2Link.ui.Ne2DeviceExtParentTableCellRenderer;
import com.prirara.nE2Link.ui.Ne2DeviceExtParentTableModel;
import com.prirara.nE2Link.ui.jobs.restore.BRestoreBackupChooserDialog;
import com.prirara.nE2Link.utils.BackupHelper;
import com.prirara.nE2Link.utils.BSoftwareManager;

import java.util.ArrayList;
import java.util.List;

import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.Lexicon;
import javax.baja.workbench.component.table.ComponentTableModel;
import javax.baja.workbench.view.BWbComponentView;

/**
 * Workbench view of the nE2Link service: the table of the station's devices that hold a
 * BNe2DeviceExt, and the commands on the selected devices (backup, restore).
 */
@NiagaraType(agent = @AgentOn(types = "nE2Link:Ne2LinkService"))
public class BNe2LinkServiceView
  extends BWbComponentView
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNe2LinkServiceView.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  /**
   * Lists the devices of the service's station; Delete in the table removes their BNe2DeviceExt.
   */
  @Override
  public void doLoadValue(BObject value, Context cx)
  {
    // Model and table are recreated on every load, so a reload replaces the rows instead of
    // appending to them.
    model = new Ne2DeviceExtParentTableModel(makeColumns());
    attach(model);
    table = new BNanoComponentTable(model, this);
    table.setController(new Ne2LinkServiceTableController());
    table.setCellRenderer(new Ne2DeviceExtParentTableCellRenderer());
    List<BComponent> devices = new ArrayList<>();
    // The search starts at the root of the space the service lives in, not at the service, so
    // devices anywhere in the station are listed; the value must be a mounted BComponent for this
    // chain to work.
    collectDevices(((BComponent) value).getComponentSpace().getRootComponent(), devices);
    model.addRows(devices.toArray(new BComponent[0]));

    // Two columns, one per button, in a single row under the table.
    BGridPane buttons = new BGridPane(2);
    buttons.add(null, new BButton(backupCommand));
    buttons.add(null, new BButton(restoreCommand));
    BEdgePane pane = new BEdgePane();
    pane.setCenter(table);
    pane.setBottom(buttons);
    setContent(pane);
  }

  public BNanoComponentTable getTable()
  {
    return table;
  }

  public Command getBackupCommand()
  {
    return backupCommand;
  }

  public Command getRestoreCommand()
  {
    return restoreCommand;
  }

  /**
   * Depth-first and pre-order: a component is added before its descendants, and siblings keep
   * their slot order, which fixes the row order (Nano1 before Nano2 in the tests). The
   * BNe2DeviceExt children themselves are not searched, so nothing beneath an extension becomes a
   * row, and a component with two extensions is still added once.
   */
  private static void collectDevices(BComponent component, List<BComponent> devices)
  {
    if (component.getChildren(BNe2DeviceExt.class).length > 0) devices.add(component);
    for (BComponent kid : component.getChildComponents())
    {
      if (!(kid instanceof BNe2DeviceExt)) collectDevices(kid, devices);
    }
  }

  /**
   * Eight columns, each caption taken from the lexicon with the English text as fallback; the last
   * four hand a BSoftwareManager property to SoftwareManagerPropColI.
   */
  protected ComponentTableModel.Column[] makeColumns()
  {
    return new ComponentTableModel.Column[]
      {
        new Ne2DeviceExtParentTableModel.DisplayNameCol(LEX.get("Ne2LinkServiceView.DisplayNameCol.defaultName", "Name")),
        new Ne2DeviceExtParentTableModel.CommSettingsStatusIconCol(LEX.get("Ne2LinkServiceView.CommSettingsStatusIconCol.defaultName", "Icon")),
        new Ne2DeviceExtParentTableModel.CommSettingsStatusTextCol(LEX.get("Ne2LinkServiceView.CommSettingsStatusTextCol.defaultName", "Communication Status")),
        new Ne2DeviceExtParentTableModel.CommSettingsAddressCol(LEX.get("Ne2LinkServiceView.CommSettingsAddressCol.defaultName", "Address")),
        new Ne2DeviceExtParentTableModel.SoftwareManagerPropColI(LEX.get("Ne2LinkServiceView.DeviceNameCol.defaultName", "nE2 Device Name"), BSoftwareManager.deviceName),
        new Ne2DeviceExtParentTableModel.SoftwareManagerPropColI(LEX.get("Ne2LinkServiceView.DeviceModelCol.defaultName", "nE2 Device Model"), BSoftwareManager.model),
        new Ne2DeviceExtParentTableModel.SoftwareManagerPropColI(LEX.get("Ne2LinkServiceView.OSVersionCol.defaultName", "OS Version"), BSoftwareManager.oSVersion),
        new Ne2DeviceExtParentTableModel.SoftwareManagerPropColI(LEX.get("Ne2LinkServiceView.SerialNumberCol.defaultName", "Serial Number"), BSoftwareManager.serialNumber)
      };
  }

  /**
   * Backs up the selected devices: submits a backup job through the service.
   */
  class BackupCommand
    extends Command
  {
    BackupCommand()
    {
      super(BNe2LinkServiceView.this, LEX, "Ne2LinkServiceView.backup");
    }

    @Override
    public CommandArtifact doInvoke()
    {
      // The selection is read when the command runs; with none selected no job is submitted, and
      // returning null leaves nothing to undo.
      BComponent[] devices = table.getSelectedComponents();
      if (devices.length > 0) ((BNe2LinkService) getCurrentValue()).submitBackupJob(new BNanoBackupParam(devices));
      return null;
    }
  }

  /**
   * Restores one of the stored backups onto the selected devices: the chooser lists the backups.
   */
  class RestoreCommand
    extends Command
  {
    RestoreCommand()
    {
      super(BNe2LinkServiceView.this, LEX, "Ne2LinkServiceView.restore");
    }

    @Override
    public CommandArtifact doInvoke() throws Exception
    {
      // Opens the chooser even with an empty selection; the stored backups are listed at this
      // moment, and an IOException from reading them propagates out of the command.
      BRestoreBackupChooserDialog.open(BNe2LinkServiceView.this, getTable().getSelectedComponents(), BackupHelper.getBackupFiles(), getCurrentContext());
      return null;
    }
  }

  private static final Lexicon LEX = Lexicon.make(BNe2LinkServiceView.class);

  /**
   * Created once per view instance and reused across loads, so the buttons of every load fire the
   * same commands and the accessors return stable objects.
   */
  private final Command backupCommand = new BackupCommand();
  private final Command restoreCommand = new RestoreCommand();
  private Ne2DeviceExtParentTableModel model;
  private BNanoComponentTable table;
}
