/*
 * Plays a user on the DALI manager views of a connected device's DALI line, covering the device,
 * instance, group, scene, point, command and network managers. Each test opens a manager and
 * drives discover, add, edit or new through its controller while BDialog.setUser answers the
 * dialogs, then checks the manager's rows as well as the controller model or the Bus behind the
 * line. Discovery runs as a job, tracked through jobs, progress and learn-table row counts; edit
 * and pick play the cell editors and the Swing colour dialogs, and make plays the dialog for new
 * components.
 */
package com.prirara.nE2Link;

import com.prirara.nE2Link.ui.fieldEditors.colorPicker.CustomColorPicker;
import com.prirara.nE2Link.ui.fieldEditors.colorPicker.CustomTempEdit;
import com.prirara.nE2Link.ui.viewManagers.BDaliCommandManager;
import com.prirara.nE2Link.ui.viewManagers.BDaliDeviceManager;
import com.prirara.nE2Link.ui.viewManagers.BDaliGroupsManager;
import com.prirara.nE2Link.ui.viewManagers.BDaliInstanceManager;
import com.prirara.nE2Link.ui.viewManagers.BDaliNetworkManager;
import com.prirara.nE2Link.ui.viewManagers.BDaliPointManager;
import com.prirara.nE2Link.ui.viewManagers.BDaliScenesCctManager;
import com.prirara.nE2Link.ui.viewManagers.BDaliScenesManager;
import com.prirara.nE2Link.ui.viewManagers.BDaliScenesRgbwManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.job.BJob;
import javax.baja.job.BJobState;
import javax.baja.status.BStatusEnum;
import javax.baja.sys.BComponent;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BDialog;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.BTextField;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.table.TableCellRenderer;
import javax.baja.util.Lexicon;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.BLearnTable;

import nanocontroller.Bus;

import org.junit.jupiter.api.Test;

import static com.prirara.nE2Link.FieldEditorTest.button;
import static com.prirara.nE2Link.FieldEditorTest.cct;
import static com.prirara.nE2Link.FieldEditorTest.find;
import static com.prirara.nE2Link.FieldEditorTest.playDialog;
import static com.prirara.nE2Link.FieldEditorTest.rgbw;
import static com.prirara.nE2Link.ManagerViewsTest.cell;
import static com.prirara.nE2Link.ManagerViewsTest.columns;
import static com.prirara.nE2Link.ManagerViewsTest.command;
import static com.prirara.nE2Link.ManagerViewsTest.names;
import static com.prirara.nE2Link.ManagerViewsTest.select;
import static com.prirara.nE2Link.NanoTestStation.await;
import static org.junit.jupiter.api.Assertions.*;

/** The DALI manager views on the DALI line of a connected device, played as a user would. */
class DaliManagersTest extends ManagerTestBase
{
  /**
   * SENSOR is a device on LINE, and the instance manager works on its instances.
   */
  static final String LINE = "Root/Networks/DALI/Network", SENSOR = LINE + "/Sensor1";
  /**
   * The foreground of greyed learn rows; brushes are compared with equals here.
   */
  static final BBrush GREY = BBrush.makeSolid(BColor.dimGray);


  @Test
  void deviceManagerDiscoversSetsAShortAddressIdentifiesAndAdds() throws Exception
  {
    assertEquals("nE2Link:DaliDeviceManager", s.<BNanoComponent>nano(LINE).getAgents(null).get(0).getAgentId());
    BDaliDeviceManager dm = open(new BDaliDeviceManager(), LINE);
    assertEquals(List.of("Name", "Exts", "Status", "Short Address", "Enabled"), columns(dm));
    assertEquals(List.of("Lamp1", "Tunable1", "Colour1", "Sensor1", "Commands"), names(dm));
    // The short address shows as 10.0, the text of a numeric value.
    assertEquals(List.of("OK", "10.0", "true"), List.of(cell(dm, "Lamp1", "Status"), cell(dm, "Lamp1", "Short Address"), cell(dm, "Lamp1", "Enabled")));

    BDialog.setUser(d -> BDialog.OK);
    dm.getController().discover.invoke();
    BLearnTable learn = dm.getLearn().getTable();
    // The learn rows arrive asynchronously, so the count of 4 is awaited before any row is read.
    await("the discovered devices", () -> learn.getModel().getRowCount() == 4);
    // The cells are the short address, the device type and the unique id, the same id form the
    // added devices keep as UniqueId.
    assertEquals("1|DT8_CCT|4D2A000100000002", text(learn).get(1));

    learn.getSelection().select(1);
    // The short address dialog holds a field editor around a text field; 17 is typed and accepted.
    BDialog.setUser(d -> { ((BTextField) ((BWbFieldEditor) d.getContent()).getContent()).setText("17"); return BDialog.OK; });
    command(dm, "Set Short Address").invoke();
    Bus bus = model.buses.get(LINE);
    // The learn row is refreshed from the bus, and the bus device at index 1 holds the new
    // address.
    await("the rows with the new address", () -> text(learn).get(1).equals("17|DT8_CCT|4D2A000100000002"));
    assertEquals(17, bus.devices.get(1).get("ShortAddress"));

    // select adds to the selection, so it is cleared first so that only row 2 is identified.
    learn.getSelection().deselectAll();
    learn.getSelection().select(2);
    command(dm, "Identify").invoke();
    assertEquals(2, bus.identified);

    // Row 2 stays selected, so add gets rows 0 and 2, and each name ends in its short address, as
    // in ControlGear_0 and DT8_RGBW_2.
    learn.getSelection().select(0);
    BDialog.setUser(d -> BDialog.OK);
    dm.getController().add.invoke();
    await("the added devices", () -> names(dm).containsAll(List.of("ControlGear_0", "DT8_RGBW_2")));
    assertEquals(0.0, model.getValue(LINE + "/ControlGear_0", "shortAddress"));
    assertEquals("4D2A000100000003", model.getValue(LINE + "/DT8_RGBW_2", "UniqueId"));
    assertEquals(2.0, model.getValue(LINE + "/DT8_RGBW_2", "scene5Value"));  // its colour mode
  }

  @Test
  void cancelStopsTheDiscoveryAndANetworkNotOkStartsNone() throws Exception
  {
    BDaliDeviceManager dm = open(new BDaliDeviceManager(), LINE);
    // Set after the manager opens but before discover, so the discovery started below never
    // finishes by itself.
    model.buses.get(LINE).neverFinishes = true;
    BDialog.setUser(d -> BDialog.OK);
    dm.getController().discover.invoke();
    BJob job = jobs().get(0);
    // Progress 50 is awaited as the sign that the controller side is running before cancel is
    // pressed.
    await("the discovery on the controller", () -> job.getProgress() == 50);
    dm.getController().cancel.invoke();
    await("the canceled job", () -> job.getJobState() == BJobState.canceled);
    // Cancel also leaves the controller's DiscoverExtension at progress 100.
    assertEquals(100.0, model.getValue(LINE + "/DiscoverExtension", "progress"));

    // The station has to subscribe to the line to see a status written on the controller, and the
    // await holds discover back until ordinal 4 has arrived.
    s.subscribe(s.nano(LINE));
    model.setValue(LINE, "status", 4);
    await("the network's status", () -> ((BStatusEnum) s.nano(LINE).get("status")).getEnum().getOrdinal() == 4);
    List<String> dialogs = new ArrayList<>();
    BDialog.setUser(d -> { dialogs.add(d.getTitle()); return BDialog.OK; });
    dm.getController().discover.invoke();
    Lexicon lex = Lexicon.make("nE2Link");
    // The parameters dialog is still shown first, and the unavailable notice follows it.
    assertEquals(List.of(lex.get("DiscoverDialog.title"), lex.get("DiscoverDialog.Unavailable.title")), dialogs);
    // Still one job, the canceled one, so the refused discovery started none.
    assertEquals(1, jobs().size());
  }

  @Test
  void instanceManagerDiscoversAndAddsInputInstances() throws Exception
  {
    assertEquals("nE2Link:DaliInstanceManager", s.<BNanoComponent>nano(SENSOR).getAgents(null).get(0).getAgentId());
    BDaliInstanceManager im = open(new BDaliInstanceManager(), SENSOR);
    assertEquals(List.of("PushButton_0"), names(im));
    assertEquals("0.0", cell(im, "PushButton_0", "Instance Number"));
    BDialog.setUser(d -> BDialog.OK);
    im.getController().discover.invoke();
    BLearnTable learn = im.getLearn().getTable();
    await("the discovered instances", () -> learn.getModel().getRowCount() == 3);
    // Each row reads instance number, then discovered type.
    assertEquals(List.of("0|PushButton", "1|OccupancySensor", "2|LightSensor"), text(learn));
    // Rows 1 and 2 are added; row 0 already exists as PushButton_0.
    learn.getSelection().select(1);
    learn.getSelection().select(2);
    im.getController().add.invoke();
    // Names join the discovered type and the instance number with an underscore, so LightSensor
    // and 2 give LightSensor_2.
    await("the added instances", () -> names(im).equals(List.of("PushButton_0", "OccupancySensor_1", "LightSensor_2")));
    assertEquals("Library.DALI.LightSensor", model.component(SENSOR + "/LightSensor_2").schema.name);
    assertEquals("2.0", cell(im, "LightSensor_2", "Instance Number"));
  }

  @Test
  void groupsAndScenesShowTheirValuesAndEditsReachTheController() throws Exception
  {
    BDaliGroupsManager gm = open(new BDaliGroupsManager(), LINE);
    assertEquals(List.of("Lamp1", "Tunable1", "Colour1"), names(gm));
    // Group cells read true, or -- for a group the device is not in.
    assertEquals(List.of("true", "--", "true", "--"), List.of(0, 1, 2, 3).stream().map(i -> cell(gm, "Lamp1", "Group " + i)).collect(Collectors.toList()));
    // The Groups editor holds one checkbox per group slot; pressing Group3 puts Tunable1 in group
    // 3, and the edit writes the groups value to the controller.
    edit(gm, "Tunable1", "Groups", fe -> ((BCheckBox) fe.getContent().getContent().get("Group3")).press());
    assertEquals(10.0, model.getValue(LINE + "/Tunable1", "groups"));
    // The cell reads from the station, which catches up later, so it is awaited.
    await("the new group", () -> cell(gm, "Tunable1", "Group 3").equals("true"));

    BDaliScenesManager sm = open(new BDaliScenesManager(), LINE);
    assertEquals(List.of("Lamp1"), names(sm));
    assertEquals(List.of("254.0", "128.0"), List.of(cell(sm, "Lamp1", "Scene 0"), cell(sm, "Lamp1", "Scene 1")));
    // The scene editor is loaded with a new value rather than typed into.
    edit(sm, "Lamp1", "Scene 2", fe -> fe.loadValue(new BNanoStatusNumeric(77), fe.getCurrentContext()));
    assertEquals(77.0, model.getValue(LINE + "/Lamp1", "scene2Level"));

    BDaliScenesCctManager cm = open(new BDaliScenesCctManager(), LINE);
    assertEquals(List.of("Tunable1"), names(cm));
    assertEquals("Int: 200, Temp: 4000K", cell(cm, "Tunable1", "Scene 0"));
    // The temperature dialog's sliders get 150 and 5000, and the controller must hold what cct
    // computes from those same values.
    edit(cm, "Tunable1", "Scene 0", fe -> pick(fe, "Change Temp", CustomTempEdit.class, 150, 5000));
    assertEquals((double) cct(150, 5000), model.getValue(LINE + "/Tunable1", "scene0Value"));

    BDaliScenesRgbwManager rm = open(new BDaliScenesRgbwManager(), LINE);
    assertEquals(List.of("Colour1"), names(rm));
    assertEquals("R: 10, G: 20, B: 30, W: 40, I:254", cell(rm, "Colour1", "Scene 0"));
    // Five slider values go to the colour dialog, and the expected value is rgbw of the same five.
    edit(rm, "Colour1", "Scene 1", fe -> pick(fe, "Change Color", CustomColorPicker.class, 100, 255, 128, 0, 5));
    assertEquals((double) rgbw(100, 255, 128, 0, 5), model.getValue(LINE + "/Colour1", "scene1Value"));
  }

  @Test
  void learnTableGreysWhatExistsOrFitsNoRecipe() throws Exception
  {
    // An extra bus entry of a type with no recipe, at instance 5, makes a fourth discovered row.
    model.buses.get(SENSOR).devices.add(Map.of("DiscoveredType", "Unknown", "InstanceNumber", 5));
    BDaliInstanceManager im = open(new BDaliInstanceManager(), SENSOR);
    BDialog.setUser(d -> BDialog.OK);
    im.getController().discover.invoke();
    BLearnTable learn = im.getLearn().getTable();
    await("the discovered instances", () -> learn.getModel().getRowCount() == 4);
    List<Boolean> grey = new ArrayList<>();
    for (int r = 0; r < 4; r++)
    {
      // Only the row is set on the Cell, so the foreground is taken per row.
      TableCellRenderer.Cell c = new TableCellRenderer.Cell();
      c.row = r;
      grey.add(GREY.equals(learn.getCellRenderer().getForeground(c)));
    }
    assertEquals(List.of(true, false, false, true), grey);  // instance 0 exists, "Unknown" has no recipe
  }

  @Test
  void pointCommandAndNetworkManagersListAndMakeTheirTypes() throws Exception
  {
    BDaliPointManager pm = open(new BDaliPointManager(), LINE + "/Lamp1");
    assertEquals(List.of("ActualLevel", "On"), names(pm));
    // make returns every type offered and picks CGStatus; made then waits until the controller has
    // a component of that schema.
    assertEquals(List.of("AnalogActualLevel", "BinaryActualLevel", "CGStatus", "PointFolder"), make(pm, "CGStatus"));
    made(LINE + "/Lamp1", "Library.DALI.CGStatus");

    // A folder holding a command is added on the controller, so the manager must also list
    // commands nested in folders.
    model.component(LINE + "/Commands").add("Zone", "Library.Core.PointFolder").add("ZoneOff", "Library.DALI.SendCommand");
    await("the command in a folder", () -> s.nano(LINE + "/Commands").get("Zone") != null);
    BDaliCommandManager cm = open(new BDaliCommandManager(), LINE + "/Commands");
    assertEquals(List.of("AllOff", "Zone", "ZoneOff"), names(cm));
    assertEquals("Broadcast", cell(cm, "AllOff", "Address Type"));
    assertEquals(List.of("SendCommand", "EncodedSendCommand", "CCTSendCommand", "RGBWSendCommand", "PointFolder"), make(cm, "RGBWSendCommand"));
    made(LINE + "/Commands", "Library.DALI.RGBWSendCommand");
    // Four names: the three before plus the new command, with ZoneOff in its folder still listed.
    await("the new command's row, the one in the folder kept", () -> names(cm).size() == 4 && names(cm).contains("ZoneOff"));

    BDaliNetworkManager nm = open(new BDaliNetworkManager(), "Root/Networks/DALI");
    assertEquals(List.of("Network"), names(nm));
    assertEquals("OK", cell(nm, "Network", "Status"));
    assertEquals(List.of("Network"), make(nm, "Network"));
    made("Root/Networks/DALI", "Library.Core.Network");
    // A second row appears for the new network.
    await("the new row", () -> names(nm).size() == 2);
  }

  @Test
  void deviceAndInstanceManagersFollowTheControllerBeforeAnyDiscovery() throws Exception
  {
    BDaliDeviceManager dm = open(new BDaliDeviceManager(), LINE);
    BDaliInstanceManager im = open(new BDaliInstanceManager(), SENSOR);
    // Added straight to the controller, so these rows must appear without any discovery.
    model.component(LINE).add("Lamp2", "Library.DALI.ControlGear", "shortAddress", 20.0);
    model.component(SENSOR).add("LightSensor_2", "Library.DALI.LightSensor", "instanceNumber", 2.0);
    await("the new device and instance", () -> names(dm).contains("Lamp2") && names(im).contains("LightSensor_2"));
  }

  // ---- the user's part


  /** The learn table's rows, their cells joined by "|". */
  static List<String> text(BLearnTable t)
  {
    List<String> rows = new ArrayList<>();
    for (int r = 0; r < t.getModel().getRowCount(); r++)
    {
      List<String> cells = new ArrayList<>();
      // Every column of the row is read, so a row reads like 0|PushButton.
      for (int c = 0; c < t.getModel().getColumnCount(); c++) cells.add(t.getCellText(r, c));
      rows.add(String.join("|", cells));
    }
    return rows;
  }

  List<BJob> jobs()
  {
    // The JobService child of the station's Services folder, listing its jobs whatever their
    // state, canceled ones included.
    return List.of(((BComponent) ((BComponent) s.station.get("Services")).get("JobService")).getChildren(BJob.class));
  }

  /** Waits for a component of that schema made under that path on the controller. */
  void made(String parent, String schema) throws InterruptedException
  {
    // Polls the parent's children on the controller until one has that schema name.
    await("a new " + schema, () -> model.component(parent).children().stream().anyMatch(c -> c.schema.name.equals(schema)));
  }

  /** Edits one cell of a row: the user changes that column's editor and presses OK. */
  static void edit(BAbstractManager mgr, String row, String column, Consumer<BWbFieldEditor> user)
  {
    select(mgr, row);
    // The edit dialog is a grid pane whose editors are named by column with spaces escaped as $20,
    // so Scene 0 is found as Scene$200.
    BDialog.setUser(d -> { user.accept((BWbFieldEditor) ((BGridPane) d.getContent()).get(column.replace(" ", "$20"))); return BDialog.OK; });
    // The row has to be selected before edit, which opens the dialog answered above.
    mgr.getController().edit.invoke();
  }

  /** Presses the editor's button and plays the Swing dialog it opens. */
  static void pick(BWbFieldEditor fe, String button, Class<? extends java.awt.Window> dialog, int... sliders)
  {
    BTextField summary = find(fe, BTextField.class);
    // The summary's text before the press is kept so that its change can be awaited.
    String before = summary.getText();
    button(fe, button).press();
    // await throws InterruptedException and pick runs inside a Consumer, so a checked exception is
    // wrapped in an AssertionError, which fails the test.
    try
    {
      // The Swing dialog is played with the slider values in order.
      playDialog(dialog, sliders);
      await("the picked value", () -> !summary.getText().equals(before));
    }
    catch (Exception e) { throw new AssertionError(e); }
  }

  /** New: the user picks the type and a count of 1; returns the types offered. */
  static List<String> make(BAbstractManager mgr, String type)
  {
    List<String> types = new ArrayList<>();
    // Each drop-down's items are appended to types, and the drop-down is set to the index of type
    // in that growing list, which is -1 if type is not offered.
    BDialog.setUser(d -> {
      for (BComponent w : d.getContent().getChildComponents())
      {
        if (!(w instanceof BListDropDown)) continue;
        BListDropDown list = (BListDropDown) w;
        for (int i = 0; i < list.getList().getItemCount(); i++) types.add(String.valueOf(list.getList().getItem(i)));
        list.setSelectedIndex(types.indexOf(type));
      }
      return BDialog.OK;
    });
    // types is filled while the new dialog is answered during this call.
    mgr.getController().newCommand.invoke();
    return types;
  }
}
