/*
 * Drives the Workbench manager views on a connected controller by acting on their tables and
 * commands and answering their dialogs, then checks both the rows shown and the values held in the
 * controller model. The static helpers at the end find rows by the text of column 0 and columns by
 * display name, so every select, cell and double-click is addressed by name rather than by index.
 * Dialogs are answered through BDialog.setUser, whose callback fills the dialog's field editors
 * and returns OK or CANCEL. Changes made on the controller side are waited for with await rather
 * than read at once.
 */
package com.prirara.nE2Link;

import com.prirara.nE2Link.ui.viewManagers.BConfigurationDataServiceManager;
import com.prirara.nE2Link.ui.viewManagers.BDataPointManager;
import com.prirara.nE2Link.ui.viewManagers.BLocalIoManager;
import com.prirara.nE2Link.ui.viewManagers.BModbusDeviceManager;
import com.prirara.nE2Link.ui.viewManagers.BTagManager;
import com.prirara.nE2Link.ui.viewManagers.BTrendsManager;
import com.prirara.serialization.FormCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.baja.naming.SlotPath;
import javax.baja.space.Mark;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.ui.BDialog;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.BTextField;
import javax.baja.ui.Command;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.transfer.Clipboard;
import javax.baja.ui.transfer.TransferEnvelope;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.nav.menu.NavMenuUtil;

import nanocontroller.ModelComponent;

import org.junit.jupiter.api.Test;

import static com.prirara.nE2Link.NanoTestStation.AHU;
import static com.prirara.nE2Link.NanoTestStation.await;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The Workbench manager views on a connected device, played as a user would.
 */
class ManagerViewsTest extends ManagerTestBase
{
  static final String OFFICE = "Root/Applications/Office";


  @Test
  void dataPointManagerListsTheApplicationAndFollowsTheController() throws Exception
  {
    // The data point manager must be registered as an agent of the application, looked up by its
    // agent id string.
    assertNotNull(s.<BComponent>nano(OFFICE).getAgents(null).get("nE2Link:DataPointManager"));
    BDataPointManager dpm = open(new BDataPointManager(), OFFICE);
    assertEquals(List.of("AHU1", "Floor1", "OutsideTemperature"), names(dpm));
    // Cell text is the displayed string, so numeric columns read as doubles such as "8.5" and
    // "40001.0".
    assertEquals("8.5", cell(dpm, "OutsideTemperature", "Out"));
    assertEquals("true", cell(dpm, "OutsideTemperature", "Bacnet Expose"));
    assertEquals("3.0", cell(dpm, "OutsideTemperature", "Bacnet Object Id"));
    assertEquals("40001.0", cell(dpm, "OutsideTemperature", "Modbus Address"));

    // Double-clicking a row of equipment retargets the same manager on that component, so the next
    // rows are the equipment's points.
    doubleClick(dpm, "AHU1");
    assertSame(s.nano(AHU), dpm.getTarget());
    assertEquals(List.of("Temperature", "Fan", "Mode"), names(dpm));

    // Changes made directly in the controller model must show up in the open view without
    // reloading it: Fan's row goes and Humidity is appended last, and await polls until the rows
    // match in that order.
    model.component(AHU).add("Humidity", "Library.Core.AnalogDataPoint", "out", 45.0);
    model.component(AHU + "/Fan").remove();
    await("the new and the removed point", () -> names(dpm).equals(List.of("Temperature", "Mode", "Humidity")));
    dpm.loadValue(s.nano(OFFICE));  // back up to the application: the equipment's points are no rows
    assertEquals(List.of("AHU1", "Floor1", "OutsideTemperature"), names(dpm));
  }

  @Test
  void editedCellsReachTheControllerAndReadOnlyOrHiddenSlotsGetNoEditor() throws Exception
  {
    BDataPointManager dpm = open(new BDataPointManager(), AHU);
    select(dpm, "Mode");
    // The callback plays the user: it finds the editor named Out in the edit dialog's grid, loads
    // ordinal 2 of an Off/Auto/On range into it and presses OK.
    BDialog.setUser(d -> {
      BWbFieldEditor out = (BWbFieldEditor) ((BGridPane) d.getContent()).get("Out");
      out.loadValue(new BStatusEnum(BDynamicEnum.make(2, BEnumRange.make(new int[]{ 0, 1, 2 }, new String[]{ "Off", "Auto", "On" }))), out.getCurrentContext());
      return BDialog.OK;
    });
    dpm.getController().edit.invoke();
    // Ordinal 2 reaches the controller as the plain integer 2.
    assertEquals(2, model.getValue(AHU + "/Mode", "out"));

    select(dpm, "Fan", "Mode");  // Fan's Out is read-only
    List<String> editors = new ArrayList<>();
    BDialog.setUser(d -> {
      BGridPane grid = (BGridPane) d.getContent();
      // Collecting the editor names shows which slots the multi-row edit offers; one selected row
      // with a read-only Out is enough to leave Out out.
      editors.addAll(names(grid));
      BWbFieldEditor enabled = (BWbFieldEditor) grid.get("Enabled");
      enabled.loadValue(new BStatusBoolean(true), enabled.getCurrentContext());
      return BDialog.OK;
    });
    dpm.getController().edit.invoke();
    assertTrue(editors.contains("Enabled") && !editors.contains("Out"), editors.toString());
    // Enabled is set once in the dialog and written to both selected points.
    assertEquals(true, model.getValue(AHU + "/Fan", "enabled"));
    assertEquals(true, model.getValue(AHU + "/Mode", "enabled"));

    BLocalIoManager io = open(new BLocalIoManager(), "Root/Networks/LocalIO");
    for (String row : new String[]{ "DI1", "AO1" })  // DI1's units are hidden, AO1's read-only
    {
      editors.clear();
      select(io, row);
      // CANCEL only inspects the dialog; nothing is written.
      BDialog.setUser(d -> { editors.addAll(names((BGridPane) d.getContent())); return BDialog.CANCEL; });
      io.getController().edit.invoke();
      assertTrue(editors.contains("Address") && !editors.contains("Unit"), row + " " + editors);
    }

    model.component("Root/Networks/Modbus/Network").add("Panel", "Library.Core.DeviceFolder");  // no address, no enabled
    // The folder must reach the station tree before the manager is opened on its parent.
    await("the folder", () -> s.nano("Root/Networks/Modbus/Network/Panel") != null);
    BModbusDeviceManager mb = open(new BModbusDeviceManager(), "Root/Networks/Modbus/Network");
    select(mb, "Meter1", "Panel");
    editors.clear();
    BDialog.setUser(d -> { editors.addAll(names((BGridPane) d.getContent())); return BDialog.CANCEL; });
    mb.getController().edit.invoke();
    // With a folder that has neither address nor enabled among the selected rows, both editors are
    // dropped from the shared dialog.
    assertFalse(editors.contains("Address") || editors.contains("Enabled"), editors.toString());
  }

  @Test
  void newMakesComponentsOfTheChosenLibraryTypeOnTheControllerToo() throws Exception
  {
    BLocalIoManager io = open(new BLocalIoManager(), "Root/Networks/LocalIO");
    BDialog.setUser(d -> {
      // The same callback answers every dialog that newCommand opens: a grid holding an Enabled
      // editor is the per-row edit dialog and is confirmed as is. The first dialog gets its type
      // dropdown set to AnalogOutput and every text field set to 2, which yields the two new
      // outputs awaited below.
      if (!(d.getContent() instanceof BGridPane) || ((BGridPane) d.getContent()).get("Enabled") != null) return BDialog.OK;  // the rows' editors
      for (BComponent w : d.getContent().getChildComponents())
      {
        if (w instanceof BListDropDown)
        {
          BListDropDown types = (BListDropDown) w;
          // Every item is scanned, so the last one equal to AnalogOutput ends up selected; if none
          // matches, the dropdown keeps its default.
          for (int i = 0; i < types.getList().getItemCount(); i++) if (types.getList().getItem(i).equals("AnalogOutput")) types.setSelectedIndex(i);
        }
        if (w instanceof BTextField) ((BTextField) w).setText("2");
      }
      return BDialog.OK;
    });
    io.getController().newCommand.invoke();

    ModelComponent localIo = model.component("Root/Networks/LocalIO");
    // DI1 and AO1 plus the two new outputs make four children.
    await("two new outputs on the controller", () -> localIo.children().size() == 4);
    Thread.sleep(1200);  // their instance records come back on the polls, and find them in place
    BNanoBaseComponent[] rows = s.<BComponent>nano("Root/Networks/LocalIO").getChildren(BNanoBaseComponent.class);
    assertEquals(4, rows.length);
    // Rows 2 and 3 are the new ones, after the two existing rows. Each must match a controller
    // component by global index, with the same parent, the unescaped name and the library schema.
    for (int i = 2; i < 4; i++)
    {
      ModelComponent made = model.component(rows[i].getGlobalIndex());
      assertEquals(localIo, made.parent);
      assertEquals(SlotPath.unescape(rows[i].getName()), made.name);
      assertEquals("Library.IO.AnalogOutput", made.schema.name);
    }
    assertEquals(4, names(io).size());
  }

  @Test
  void sharedAndServiceManagersListTheirComponentsAndRunTheConfigurationCommands() throws Exception
  {
    BLocalIoManager io = open(new BLocalIoManager(), "Root/Networks/LocalIO");
    assertEquals(List.of("DI1", "AO1"), names(io));
    assertEquals(List.of("5.0", "V", "OK", "1.0", "true"),
                 List.of("Out", "Unit", "Status", "Address", "Enabled").stream().map(c -> cell(io, "AO1", c)).collect(Collectors.toList()));
    BModbusDeviceManager mb = open(new BModbusDeviceManager(), "Root/Networks/Modbus/Network");
    assertEquals(List.of("Meter1"), names(mb));
    assertEquals("1.0", cell(mb, "Meter1", "Address"));

    BTrendsManager tr = open(new BTrendsManager(), "Root/Services/Trends");
    // Office and AHU1 are rows that can be descended into, as the double-click on AHU1 shows.
    assertEquals(List.of("Office", "AHU1"), names(tr));
    doubleClick(tr, "AHU1");
    assertEquals(List.of("Temperature"), names(tr));
    assertEquals("TemperatureTrend", cell(tr, "Temperature", "Trend Name"));
    assertEquals(List.of("Running", "true", "Mode1_Interval", "true", "false", "900.0", "0.5"),
                 List.of("Status", "Enabled", "Sampling Mode", "Expose on Bacnet", "Stop When Full", "Sampling Interval", "Deadband")
                     .stream().map(c -> cell(tr, "Temperature", c)).collect(Collectors.toList()));
    List<String> editors = new ArrayList<>();
    select(tr, "Temperature");
    BDialog.setUser(d -> { editors.addAll(names((BGridPane) d.getContent())); return BDialog.CANCEL; });
    tr.getController().edit.invoke();
    assertTrue(editors.contains("Sampling Interval") && !editors.contains("Deadband"), editors.toString());  // sampled by interval

    // The service's slot name contains spaces, so it is escaped the way the station names it.
    BConfigurationDataServiceManager cd = open(new BConfigurationDataServiceManager(), "Root/Services/" + SlotPath.escape("Configuration Data Service"));
    assertEquals(List.of("AHU1", "Setpoints"), names(cd));
    assertEquals("Parameter", cell(cd, "Setpoints", "Type"));
    assertEquals("Yes", cell(cd, "Setpoints", "Configuration Data"));
    // Save stores the current Setpoints value, 21.0 as the later assertion shows. After the model
    // is set to 25.0, Load writes the saved 21.0 back. Clear then empties the saved file, so
    // decoding it yields no forms.
    command(cd, "Save Configuration").invoke();
    model.setValue(OFFICE + "/Setpoints", "out", 25.0);
    command(cd, "Load Configuration").invoke();
    assertEquals(21.0, model.getValue(OFFICE + "/Setpoints", "out"));
    command(cd, "Clear Configuration").invoke();
    // The file is read from the controller and decoded with FormCodec to count its stored
    // elements.
    assertEquals(0, FormCodec.decode(model.readFile("ConfigurationData/configuration.ncd")).elements.toSerializableForms().size());
  }

  @Test
  void tagManagerListsApplicationsEquipmentAndDataPoints() throws Exception
  {
    BTagManager tm = open(new BTagManager(), "Root/Services/Tagging");
    // The tag manager lists the application itself first, then its equipment and points, under
    // only two columns.
    assertEquals(List.of("Office", "AHU1", "Floor1", "OutsideTemperature"), names(tm));
    assertEquals(List.of("Name", "Autotags"), columns(tm));
    assertEquals("false", cell(tm, "OutsideTemperature", "Autotags"));
    // The nav menu built for an equipment component from the tag manager's table must offer no
    // copy, paste or duplicate items; ContextMenuTest.items turns the menu into a string to
    // search.
    String items = ContextMenuTest.items(NavMenuUtil.makeMenu(tm.getModel().getTable(), s.nano(AHU)));
    assertFalse(items.contains("copy") || items.contains("paste") || items.contains("duplicate"), items);
    doubleClick(tm, "AHU1");
    assertEquals(List.of("Temperature", "Fan", "Mode"), names(tm));
  }

  @Test
  void pasteAndDuplicateGoWhereThePasteTargetIs() throws Exception
  {
    BDataPointManager dpm = open(new BDataPointManager(), OFFICE);
    BMgrTable table = dpm.getModel().getTable();
    // The clipboard holds a mark on AHU1's Fan, a point that belongs to other equipment.
    Clipboard.getDefault().setContents(TransferEnvelope.make(new Mark(new BComponent[]{ s.nano(AHU + "/Fan") })));
    select(dpm, "Floor1");  // a point of equipment goes into the folder selected
    table.doPaste();
    select(dpm, "OutsideTemperature");  // a duplicate goes beside its original
    table.doDuplicate();

    // Both copies are made on the controller. Fan under Floor1 keeps its description, and the
    // duplicate is named OutsideTemperature1 and carries a ModbusPoint child with the original's
    // address.
    await("the copies on the controller", () -> model.component(OFFICE + "/Floor1/Fan") != null && model.component(OFFICE + "/OutsideTemperature1") != null);
    assertEquals("Supply fan", model.getValue(OFFICE + "/Floor1/Fan", "description"));
    assertEquals(40001.0, model.getValue(OFFICE + "/OutsideTemperature1/ModbusPoint", "address"));
    BNanoComponent copy = s.nano(OFFICE + "/OutsideTemperature1");
    // The station copy must be bound to the controller's component by the same global index.
    assertEquals(model.component(OFFICE + "/OutsideTemperature1").gid, copy.getGlobalIndex());
    // The new row reaches the open manager separately from the controller copy, hence a second
    // wait.
    await("the manager's new row", () -> names(dpm).contains("OutsideTemperature1"));
    assertEquals("40001.0", cell(dpm, "OutsideTemperature1", "Modbus Address"));
  }

  // ---- the user's part


  static List<String> names(BAbstractManager mgr)
  {
    // Row names are the text of column 0 of each row, in display order. The other helpers find
    // rows by indexOf in this list, so a missing name gives -1 and a duplicate name resolves to
    // the first row.
    BMgrTable t = mgr.getModel().getTable();
    List<String> names = new ArrayList<>();
    for (int r = 0; r < t.getComponentModel().getRowCount(); r++) names.add(t.getCellText(r, 0));
    return names;
  }

  static List<String> names(BGridPane grid)
  {
    List<String> names = new ArrayList<>();
    // Only field editors count, and their slot names are unescaped so multi-word labels such as
    // Sampling Interval compare as shown.
    for (BComponent w : grid.getChildComponents()) if (w instanceof BWbFieldEditor) names.add(SlotPath.unescape(w.getName()));
    return names;
  }

  static List<String> columns(BAbstractManager mgr)
  {
    List<String> names = new ArrayList<>();
    for (MgrColumn c : mgr.getModel().getColumns()) names.add(c.getDisplayName());
    return names;
  }

  static String cell(BAbstractManager mgr, String row, String column)
  {
    // Both indexes are recomputed on every call; an unknown row or column passes -1 to
    // getCellText.
    return mgr.getModel().getTable().getCellText(names(mgr).indexOf(row), columns(mgr).indexOf(column));
  }

  static void select(BAbstractManager mgr, String... rows)
  {
    BMgrTable t = mgr.getModel().getTable();
    // Deselecting first makes the selection exactly the named rows.
    t.getSelection().deselectAll();
    for (String r : rows) t.getSelection().select(names(mgr).indexOf(r));
  }

  static void doubleClick(BAbstractManager mgr, String row)
  {
    BMgrTable t = mgr.getModel().getTable();
    // The controller's double-click handler is called directly on column 0 of the row, with no
    // event.
    mgr.getController().cellDoubleClicked(t, null, names(mgr).indexOf(row), 0);
  }

  static Command command(BAbstractManager mgr, String label)
  {
    // Commands are matched by exact label, anything in the list that is not a Command is skipped,
    // and no match fails the test.
    for (Object c : mgr.getController().getCommands()) if (c instanceof Command && ((Command) c).getLabel().equals(label)) return (Command) c;
    throw new AssertionError("no command " + label);
  }
}
