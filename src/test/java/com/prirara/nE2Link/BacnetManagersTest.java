/*
 * Drives the BACnet network, device and point managers through their controllers as a user would,
 * with BDialog.setUser answering every dialog, and checks both the manager tables and the values
 * on the controller model. Each test opens a manager with open, invokes discover, add or cancel,
 * waits with await for the asynchronous result, and then reads rows back through names, cells,
 * learned and greyed. Discovery runs as a BJob, so jobs reads the job service to tell whether one
 * was started, and a bus flag keeps a discovery running until it is canceled.
 */
package com.prirara.nE2Link;

import com.prirara.nE2Link.ui.discover.BDiscoverParamsDialog;
import com.prirara.nE2Link.ui.viewManagers.BBacnetDeviceManager;
import com.prirara.nE2Link.ui.viewManagers.BBacnetNetworkManager;
import com.prirara.nE2Link.ui.viewManagers.BBacnetPointManager;

import java.util.ArrayList;
import java.util.List;

import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.job.BJob;
import javax.baja.job.BJobService;
import javax.baja.job.BJobState;
import javax.baja.status.BStatusEnum;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.table.TableCellRenderer;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.BLearnTable;


import org.junit.jupiter.api.Test;

import static com.prirara.nE2Link.ManagerViewsTest.cell;
import static com.prirara.nE2Link.ManagerViewsTest.names;
import static com.prirara.nE2Link.NanoTestStation.await;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The BACnet network, device and point managers on the controller's BACnet network, played as a user would.
 */
class BacnetManagersTest extends ManagerTestBase
{
  /**
   * Each path extends the one before: the BACnet folder, its Network, and the Boiler device on
   * that network.
   */
  static final String BACNET = "Root/Networks/BACnet", NETWORK = BACNET + "/Network", BOILER = NETWORK + "/Boiler";


  @Test
  void networkManagerListsTheNetworksAndDeviceManagerTheDevices() throws Exception
  {
    // Only the first agent in each list is checked, so these lines assert which manager each
    // component offers ahead of any other.
    assertEquals("nE2Link:BacnetNetworkManager", s.<BComponent>nano(BACNET).getAgents(null).get(0).getAgentId());
    assertEquals("nE2Link:BacnetDeviceManager", s.<BComponent>nano(NETWORK).getAgents(null).get(0).getAgentId());
    // Device folders are added under both the BACnet and the Modbus network and awaited in the
    // station, so the check below runs on components that exist there.
    s.controller.model().component(BACNET).add("Devices", "Library.Core.DeviceFolder");
    s.controller.model().component("Root/Networks/Modbus").add("Devices", "Library.Core.DeviceFolder");
    await("the device folders", () -> s.nano(BACNET + "/Devices") != null && s.nano("Root/Networks/Modbus/Devices") != null);
    for (String folder : List.of(BACNET + "/Devices", "Root/Networks/Modbus/Devices"))
    {
      // get returns null for an agent id that is not offered, so neither folder may offer the DALI
      // device manager; the folder path serves as the failure message.
      assertNull(s.<BComponent>nano(folder).getAgents(null).get("nE2Link:DaliDeviceManager"), folder);
    }
    BBacnetNetworkManager nm = open(new BBacnetNetworkManager(), BACNET);
    assertEquals(List.of("Network"), names(nm));
    assertEquals(List.of("OK", "BACnet/IP eth0 {ok}", "true {ok}"), cells(nm, "Network", "Status", "Interface", "Enabled"));
    BBacnetDeviceManager dm = open(new BBacnetDeviceManager(), NETWORK);
    assertEquals(List.of("Boiler"), names(dm));
    // The device id shows as 1001.0, the text of a numeric value.
    assertEquals(List.of("OK", "Boiler", "1001.0", "true"), cells(dm, "Boiler", "Status", "Device Name", "Device Id", "Enabled"));
  }

  @Test
  void discoveredDevicesAreAddedWithUniqueNamesButNotTwice() throws Exception
  {
    BBacnetDeviceManager dm = open(new BBacnetDeviceManager(), NETWORK);
    List<String> params = new ArrayList<>();
    // Answers every dialog with OK; on the discovery parameters dialog it first records each field
    // editor's name and types 1999 into the high limit, so OK applies it.
    BDialog.setUser(d -> {
      if (d.getContent() instanceof BDiscoverParamsDialog)
        for (BComponent w : d.getContent().getChildComponents())
        {
          if (!(w instanceof BWbFieldEditor)) continue;
          // Editor names carry a prefix such as e0_, which is stripped, so e0_lowLimit is recorded
          // as lowLimit.
          params.add(w.getName().replaceFirst("^e\\d+_", ""));
          if (w.getName().endsWith("_highLimit")) FieldEditorTest.valueText((BWbFieldEditor) w).setText("1999");
        }
      return BDialog.OK;
    });
    dm.getController().discover.invoke();
    assertEquals(List.of("lowLimit", "highLimit"), params);
    await("the devices found", () -> learned(dm).size() > 0);
    // The typed limit must reach the DiscoverExtension on the controller, not only the dialog.
    assertEquals(1999.0, model.getValue(NETWORK + "/DiscoverExtension", "highLimit"));
    assertEquals(List.of("1001", "1002", "1003"), learned(dm));  // 2001 is above the range asked for
    assertEquals(List.of(true, false, false), greyed(dm));  // 1001 is the Boiler there

    // Row 0 is the greyed 1001 that is already present as Boiler; it is selected with the others,
    // yet add makes no second copy of it, while 1003, whose name clashes with Boiler, is added as
    // Boiler1.
    selectLearned(dm, 0, 1, 2);
    dm.getController().add.invoke();
    await("the new rows", () -> names(dm).equals(List.of("Boiler", "Chiller", "Boiler1")));
    assertEquals(1002.0, model.getValue(NETWORK + "/Chiller", "deviceId"));
    assertEquals(1003.0, model.getValue(NETWORK + "/Boiler1", "deviceId"));
    assertEquals(4, model.component(NETWORK).children().size());  // with the discover extension
  }

  @Test
  void aNetworkWhoseStatusIsNotOkStartsNoDiscovery() throws Exception
  {
    BBacnetDeviceManager dm = open(new BBacnetDeviceManager(), NETWORK);
    s.subscribe(s.nano(NETWORK));  // the station follows the network's values
    model.setValue(NETWORK, "status", 5);
    // The await makes sure the station already holds ordinal 5 when discover is invoked.
    await("the offline status", () -> ((BStatusEnum) s.<BComponent>nano(NETWORK).get("status")).getEnum().getOrdinal() == 5);
    List<String> shown = new ArrayList<>();
    BDialog.setUser(d -> {
      // Only message dialogs whose content is a label are recorded, as title and text.
      if (d.getContent() instanceof BLabel) shown.add(d.getTitle() + ": " + ((BLabel) d.getContent()).getText());
      return BDialog.OK;
    });
    dm.getController().discover.invoke();
    assertEquals(List.of("Discovery unavailable: The status of the network is not OK: no discovery was started."), shown);
    // The refusal comes before any job reaches the job service.
    assertEquals(0, jobs().length);
  }

  @Test
  void pointsDiscoveredOnADeviceAreAddedWithUniqueNames() throws Exception
  {
    assertEquals("nE2Link:BacnetPointManager", s.<BComponent>nano(BOILER).getAgents(null).get(0).getAgentId());
    BBacnetPointManager pm = open(new BBacnetPointManager(), BOILER);
    assertEquals(List.of("FlowTemp"), names(pm));
    pm.getController().discover.invoke();
    await("the objects found", () -> learned(pm).size() > 0);
    assertEquals(List.of("FlowTemp", "ReturnTemp", "Burner", "Mode"), learned(pm));
    // FlowTemp is greyed because the Boiler already has it.
    assertEquals(List.of(true, false, false, false), greyed(pm));

    // Unlike a device already on the network, the greyed FlowTemp is still added when selected, as
    // FlowTemp1 with object id 1, and ReturnTemp keeps its discovered name.
    selectLearned(pm, 0, 1);
    pm.getController().add.invoke();
    await("the new rows", () -> names(pm).equals(List.of("FlowTemp", "FlowTemp1", "ReturnTemp")));
    assertEquals(List.of("ReturnTemp", "2.0", "analog-input"), cells(pm, "ReturnTemp", "Object Name", "Object Id", "Object Type"));
    assertEquals(List.of("analog-input", 1.0), List.of(model.getValue(BOILER + "/FlowTemp1", "objectType"), model.getValue(BOILER + "/FlowTemp1", "objectId")));
  }

  @Test
  void cancelStopsARunningDiscovery() throws Exception
  {
    // Set before discovery starts, so the job keeps running; progress 50 is then awaited as the
    // sign that it is under way.
    model.buses.get(NETWORK).neverFinishes = true;
    BBacnetDeviceManager dm = open(new BBacnetDeviceManager(), NETWORK);
    BDialog.setUser(d -> BDialog.OK);
    dm.getController().discover.invoke();
    BJob job = jobs()[0];
    await("the discovery to run", () -> job.getProgress() == 50);
    dm.getController().cancel.invoke();
    DiscoveryTest.awaitEnd(job);
    assertEquals(BJobState.canceled, job.getJobState());
    // Canceling drives the controller's discovery progress to 100, and no result reaches the learn
    // table.
    assertEquals(100.0, model.getValue(NETWORK + "/DiscoverExtension", "progress"));
    assertEquals(0, learned(dm).size());
  }

  @Test
  void deviceAndPointManagersFollowTheControllerBeforeAnyDiscovery() throws Exception
  {
    BBacnetDeviceManager dm = open(new BBacnetDeviceManager(), NETWORK);
    BBacnetPointManager pm = open(new BBacnetPointManager(), BOILER);
    // Added directly on the controller with no discovery, so the new rows can come only from the
    // managers following the controller.
    model.component(NETWORK).add("Chiller", "Library.BACnet.Device", "deviceId", 1002.0);
    model.component(BOILER).add("ReturnTemp", "Library.BACnet.AnalogPoint", "objectId", 2.0);
    await("the new device and point", () -> names(dm).contains("Chiller") && names(pm).contains("ReturnTemp"));
  }

  // ---- the user's part


  static List<String> cells(BAbstractManager mgr, String row, String... columns)
  {
    List<String> texts = new ArrayList<>();
    // One cell text per column, in the order the columns are named.
    for (String c : columns) texts.add(cell(mgr, row, c));
    return texts;
  }

  /** The first column of the learn table. */
  static List<String> learned(BAbstractManager mgr)
  {
    BLearnTable t = mgr.getLearn().getTable();
    List<String> texts = new ArrayList<>();
    // Column 0 only: the device id for BACnet devices and the object name for points.
    for (int r = 0; r < t.getModel().getRowCount(); r++) texts.add(t.getCellText(r, 0));
    return texts;
  }

  static List<Boolean> greyed(BAbstractManager mgr)
  {
    BLearnTable t = mgr.getLearn().getTable();
    List<Boolean> grey = new ArrayList<>();
    for (int r = 0; r < t.getModel().getRowCount(); r++)
    {
      // A fresh Cell carries only the row, so the renderer gives the foreground for that row with
      // every other Cell field left at its default.
      TableCellRenderer.Cell cell = new TableCellRenderer.Cell();
      cell.row = r;
      // Brushes are compared by their string forms against a solid dim grey, the colour of rows
      // that already exist.
      grey.add(t.getCellRenderer().getForeground(cell).toString().equals(BBrush.makeSolid(BColor.dimGray).toString()));
    }
    return grey;
  }

  static void selectLearned(BAbstractManager mgr, int... rows)
  {
    // select adds to the selection, so every listed row ends up selected together.
    for (int r : rows) mgr.getLearn().getTable().getSelection().select(r);
  }

  static BJob[] jobs()
  {
    // Every BJob child of the service, so a job counts here whatever its state.
    return ((BJobService) Sys.getService(BJobService.TYPE)).getChildren(BJob.class);
  }
}
