/*
 * Plays a user on the navigation tree's context menus for nano components: each test selects a
 * node, builds its menu with NavMenuUtil, presses an item by path, answers any dialogs through
 * user or type, and then checks the controller model and the station. The tree sits in a BWbShell
 * inside the station, so commands that need a shell, such as help, have one. The dialog answerer,
 * the message texts kept in shown and the default clipboard are shared state, and stop clears them
 * after each test so that nothing leaks into the next one.
 */
package com.prirara.nE2Link;

import com.prirara.nE2Link.security.BNanoPassword;
import com.prirara.nE2Link.utils.BConnectionStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.space.Mark;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BMenu;
import javax.baja.ui.BMenuItem;
import javax.baja.ui.BSubMenuItem;
import javax.baja.ui.BTextField;
import javax.baja.ui.transfer.Clipboard;
import javax.baja.ui.transfer.TransferEnvelope;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.nav.menu.NavMenuUtil;
import javax.baja.workbench.nav.tree.BNavTree;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import com.tridium.workbench.util.BReorderPad;

import nanocontroller.ControllerModel;
import nanocontroller.ModelComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.prirara.nE2Link.NanoTestStation.AHU;
import static com.prirara.nE2Link.NanoTestStation.await;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The context menu of nano components in the navigation tree and its commands, played as a user would.
 */
class ContextMenuTest
{
  static final String OFFICE = "Root/Applications/Office";
  /**
   * Ends in a space so it can be concatenated straight before the next item name in the expected
   * menu strings.
   */
  static final String LINKS = "linkMark linkFrom linkTo relationMark relateFrom relateTo ";

  NanoTestStation s;
  ControllerModel model;
  final BNavTree tree = new BNavTree();
  final List<String> shown = new ArrayList<>();  // the texts of the message dialogs the user saw

  @BeforeEach
  void start() throws Exception
  {
    s = new NanoTestStation();
    s.connect("admin");
    BWbShell shell = new BWbShell();
    // The tree goes under a shell in the station; tree.getShell later returns that shell, and
    // helpGuide opens its page there.
    s.station.add("shell", shell);
    shell.add("tree", tree);
    model = s.controller.model();
  }

  @AfterEach
  void stop()
  {
    // The dialog answerer and the default clipboard are static, so both are cleared here, or a
    // later test would replay this test's answers or paste its contents.
    BDialog.setUser(null);
    Clipboard.getDefault().setContents(null);
    s.close();
  }

  @Test
  void menusKeepWhatTheAgentsRulesLeave()
  {
    // A data point gets the full set including actions, while its equipment parent, checked next,
    // has no actions item.
    assertEquals("new views actions cut copy paste duplicate delete " + LINKS + "rename setDisplayName reorder composite export find makeTemplate editTags",
                 items(menu(s.nano(AHU + "/Temperature"))));
    assertEquals("Reset SetOut SetDescription", items(sub(menu(s.nano(AHU + "/Temperature")), "actions")));
    // Library.Core appears as Library$2eCore, the SlotPath escape of its dot, after the data
    // point, equipment and folder types.
    assertEquals("AnalogDataPoint BinaryDataPoint MultistateDataPoint Equipment Folder Library$2eCore", items(sub(menu(s.nano(AHU)), "new")));
    assertEquals("new views cut copy paste duplicate delete " + LINKS + "rename setDisplayName reorder composite export find makeTemplate editTags",
                 items(menu(s.nano(AHU))));
    // An extension such as Trend loses the editing items: no actions, cut, copy, paste, duplicate,
    // delete, rename, reorder or editTags.
    assertEquals("new views " + LINKS + "setDisplayName composite export find makeTemplate", items(menu(s.nano(AHU + "/Temperature/Trend"))));
    // Libraries are keyed by escaped name, so the lookup escapes Library.Core the same way.
    BComponent core = (BComponent) s.ext.getLibraries().get(SlotPath.escape("Library.Core"));
    assertEquals("views actions", items(menu(core)));
    // A library type can be copied but not cut, reordered or given new children.
    assertEquals("views actions copy paste duplicate delete " + LINKS + "rename setDisplayName composite export find makeTemplate editTags",
                 items(menu((BComponent) core.get("AnalogDataPoint"))));
    // Root can be neither cut, deleted nor reordered, and has no editTags.
    assertEquals("new views copy paste duplicate " + LINKS + "rename setDisplayName composite export find makeTemplate", items(menu(s.nano("Root"))));
  }

  @Test
  void addFromTheLibraryCreatesOnTheControllerAndDeleteDeletesThere() throws Exception
  {
    press(menu(s.nano(OFFICE)), "new", "AnalogDataPoint");
    // Creation is asynchronous, so the controller is polled until the point appears.
    await("the new point on the controller", () -> model.component(OFFICE + "/AnalogDataPoint") != null);
    ModelComponent made = model.component(OFFICE + "/AnalogDataPoint");
    BNanoComponent point = s.nano(OFFICE + "/AnalogDataPoint");
    assertEquals("Library.Core.AnalogDataPoint", made.schema.name);
    assertEquals(made.gid, point.getGlobalIndex());
    List<String> slots = new ArrayList<>();
    // Only nano slots are collected, by their origin names, so the station's properties must
    // follow the schema's slots one for one and in the same order.
    for (Property p : point.getPropertiesArray()) if (point.isNanoSlot(p)) slots.add(BNanoBaseComponent.getOriginNameFromProperty(p));
    assertEquals(made.schema.slots.stream().map(x -> x.name).toList(), slots);

    press(menu(point), "delete");
    // Delete reaches the controller before press returns, by path and by global index; the station
    // drops the point only later.
    assertNull(model.component(OFFICE + "/AnalogDataPoint"));
    assertNull(model.component(made.gid));
    Thread.sleep(1200);  // the controller's removal comes back on the poll and finds it gone
    assertNull(s.nano(OFFICE).get("AnalogDataPoint"));
  }

  @Test
  void aNanoActionAsksItsConfirmationAndArgument()
  {
    // Argument dialogs get 42, and every other dialog, the confirmation included, gets YES.
    user(d -> d.getContent() instanceof BWbFieldEditor ? type(d, "42") : BDialog.YES);
    press(menu(s.nano(AHU + "/Temperature")), "actions", "SetOut");
    assertEquals(List.of("Write this value to the output?"), shown);
    assertEquals(42.0, model.getValue(AHU + "/Temperature", "out"));

    shown.clear();
    user(d -> d.getContent() instanceof BWbFieldEditor ? BDialog.CANCEL : BDialog.YES);
    press(menu(s.nano(AHU + "/Temperature")), "actions", "SetOut");
    // Canceling the argument dialog leaves the output at the 42 from the first run.
    assertEquals(42.0, model.getValue(AHU + "/Temperature", "out"));

    // a confirm flag set on an action without a prompt of its own asks the generic question
    shown.clear();
    BComponent temperature = s.nano(AHU + "/Temperature");
    // The OR keeps Reset's existing flags while adding CONFIRM_REQUIRED.
    temperature.setFlags(temperature.getAction("Reset"), temperature.getFlags(temperature.getAction("Reset")) | Flags.CONFIRM_REQUIRED);
    press(menu(temperature), "actions", "Reset");
    assertEquals(List.of("Invoke Reset?"), shown);
    // Answered YES, the reset leaves out at 0.
    assertEquals(0.0, model.getValue(AHU + "/Temperature", "out"));
  }

  @Test
  void changePasswordVerifiesAndChangesItOnTheControllerARefusedChangeDisconnects()
  {
    // type casts each dialog's content to a field editor, so every dialog in this flow must hold
    // one, and each gets s3cret.
    user(d -> type(d, "s3cret"));
    press(menu(s.nano("Root/Users/admin")), "actions", "ChangePassword");
    assertTrue(model.checkLogin("admin", "s3cret"));

    // a device that keeps no password to log in with refuses the change and disconnects
    s.ext.getConfig().getAuthenticationSettings().getUser().setPassword(BNanoPassword.DEFAULT);
    // A one-element array lets the lambda count field editor dialogs: the first gets other, later
    // ones are canceled, and message dialogs get OK.
    int[] asked = { 0 };
    user(d -> d.getContent() instanceof BWbFieldEditor ? (asked[0]++ == 0 ? type(d, "other") : BDialog.CANCEL) : BDialog.OK);
    press(menu(s.nano("Root/Users/admin")), "actions", "ChangePassword");
    assertEquals(List.of(s.ext.getLexicon().getText("Ne2DeviceExt.passwordChangeFailed.empty")), shown);
    assertEquals(BConnectionStatus.disconnected, s.ext.getConfig().getCommunicationSettings().getStatus());
    // The controller still accepts the earlier password, so the refused change never reached it.
    assertTrue(model.checkLogin("admin", "s3cret"));
  }

  @Test
  void portsOutsideTheRangeAreAskedAgainAndAValidOneReachesTheController()
  {
    // Consumed in order by each field editor dialog: 70000 and 0 are refused and asked again, 8801
    // sets the iFnet port, then 8801 is refused as the HTTP port and 8080 is accepted on the next
    // press.
    List<String> typed = new ArrayList<>(List.of("70000", "0", "8801", "8801", "8080"));
    user(d -> d.getContent() instanceof BWbFieldEditor ? type(d, typed.remove(0)) : BDialog.YES);
    press(menu(s.nano("Root/Interfaces/iFnet")), "actions", "SetIfnetPort");
    assertEquals(8801.0, model.getValue("Root/Interfaces/iFnet", "port"));
    press(menu(s.nano("Root/Interfaces/iFnet")), "actions", "SetHTTPPort");  // the port iFnet uses: refused
    assertEquals(80.0, model.getValue("Root/Interfaces/iFnet", "httpPort"));
    press(menu(s.nano("Root/Interfaces/iFnet")), "actions", "SetHTTPPort");
    assertEquals(8080.0, model.getValue("Root/Interfaces/iFnet", "httpPort"));
    String badPort = s.ext.getLexicon().get("WebService.portChangeError"), changed = s.ext.getLexicon().get("WebService.portChangeSuccess");
    String http = "Do you want to change the HTTP port of the device?";
    // The iFnet confirmation, two port errors and success; then each HTTP press shows its
    // confirmation and either the refusal or success, and the refusal brings no second prompt,
    // unlike the out-of-range values.
    assertEquals(List.of("Do you want to change the iFNet port of the device?", badPort, badPort, changed,
                         http, "The port was not changed: invalid: port 8801 is the iFnet port", http, changed), shown);
  }

  @Test
  void pasteCopiesMoveReachesTheControllerAndWrongPastesAreRefused() throws Exception
  {
    press(menu(s.nano(AHU + "/Fan")), "copy");
    press(menu(s.nano(OFFICE + "/Floor1")), "paste");
    press(menu(s.nano(AHU + "/Mode")), "copy");  // its Preset has no key yet
    press(menu(s.nano(OFFICE)), "paste");
    assertNull(model.getValue(OFFICE + "/Mode", "Preset"));
    press(menu(s.nano(AHU + "/Mode")), "cut");
    press(menu(s.nano(OFFICE + "/Floor1")), "paste");
    // Copy leaves the Fan in AHU, while cut and paste moves Mode and empties the clipboard.
    assertNotNull(model.component(OFFICE + "/Floor1/Fan"));
    assertNotNull(model.component(AHU + "/Fan"));
    assertNotNull(model.component(OFFICE + "/Floor1/Mode"));
    assertNull(model.component(AHU + "/Mode"));
    assertNull(Clipboard.getDefault().getContents());
    // The controller changes at once; the station follows later, so only its side is awaited.
    await("the move in the station", () -> s.nano(OFFICE + "/Floor1").get("Mode") != null && s.nano(AHU).get("Mode") == null);

    // A Mark holding the Trend extension is put straight on the clipboard, with no copy command.
    Clipboard.getDefault().setContents(TransferEnvelope.make(new Mark(new BObject[]{ s.nano(AHU + "/Temperature/Trend") })));
    assertEquals("An extension cannot be pasted.", refused(OFFICE + "/Floor1"));
    press(menu(s.nano(AHU + "/Fan")), "cut");
    // Pasting a cut component back into its own parent is refused.
    assertEquals("Fan is already in this place.", refused(AHU));
    try (NanoTestStation newer = new NanoTestStation())  // a controller with newer libraries
    {
      // A second station whose controller reports 1.1; its Fan pasted into this station must be
      // refused and no Fan1 made there, and try-with-resources closes the station afterwards.
      newer.controller.model().assemblyInfo = "Version=1.1.0.0";
      newer.connect("admin");
      Clipboard.getDefault().setContents(TransferEnvelope.make(new Mark(new BObject[]{ newer.nano(AHU + "/Fan") })));
      assertTrue(refused(OFFICE + "/Floor1").contains("newer library version (1.1) than the destination (1.0)"));
      assertNull(s.nano(OFFICE + "/Floor1").get("Fan1"));
    }
    try (NanoTestStation unversioned = new NanoTestStation())  // a controller that gives no library versions
    {
      // With empty assembly info a copy and paste within that station still goes through.
      unversioned.controller.model().assemblyInfo = "";
      unversioned.connect("admin");
      press(menu(unversioned.nano(AHU + "/Fan")), "copy");
      press(menu(unversioned.nano(OFFICE + "/Floor1")), "paste");
      assertNotNull(unversioned.controller.model().component(OFFICE + "/Floor1/Fan"));
    }
  }

  @Test
  void reorderReachesTheControllerAndHelpOpensTheComponentsHelp()
  {
    // move(3, 0) takes the fourth child to the front, so Setpoints, fourth before, comes first and
    // the rest shift down one place.
    user(d -> { ((BReorderPad) d.getContent()).move(3, 0); return BDialog.OK; });
    press(menu(s.nano(OFFICE)), "reorder");
    List<String> order = new ArrayList<>();
    for (BNanoBaseComponent c : s.<BComponent>nano(OFFICE).getChildren(BNanoBaseComponent.class)) order.add(c.getName());
    assertEquals(List.of("Setpoints", "AHU1", "Floor1", "OutsideTemperature"), order);
    // The controller's child order must match the station's.
    assertEquals(order, model.component(OFFICE).children().stream().map(c -> c.name).toList());

    BWbShell shell = (BWbShell) tree.getShell();
    press(menu(s.nano(OFFICE)), "views", "helpGuide");
    // The Office application opens a web help page named after its schema
    // Library.Core.Application, while the equipment opens a page shipped in the nE2Link module.
    assertEquals(BOrd.make("https://help.example.org/nano/Library.Core.Application.html"), shell.getActiveOrd());
    press(menu(s.nano(AHU)), "views", "helpGuide");
    assertEquals(BOrd.make("module://nE2Link/doc/NanoEquipment.html"), shell.getActiveOrd());
  }

  // ---- the user's part

  /** The menu the user opens on a node of the navigation tree (which selects it). */
  BMenu menu(BComponent target)
  {
    tree.setSelectedObject(target);
    return NavMenuUtil.makeMenu(tree, target);
  }

  static BMenu sub(BMenu menu, String name)
  {
    // The named item must be a submenu, or the cast fails.
    return ((BSubMenuItem) menu.getItem(name)).getMenu();
  }

  static void press(BMenu menu, String... path)
  {
    // Every name but the last opens a submenu; for example actions, SetOut opens actions and then
    // presses SetOut.
    for (int i = 0; i < path.length - 1; i++) menu = sub(menu, path[i]);
    ((BMenuItem) menu.getItem(path[path.length - 1])).press();
  }

  static String items(BMenu menu)
  {
    StringBuilder b = new StringBuilder();
    // Names are joined by single spaces with none leading, giving strings such as views actions.
    for (BMenuItem i : menu.getMenuItems()) b.append(b.length() == 0 ? "" : " ").append(i.getName());
    return b.toString();
  }

  /** The text of the refusal of a paste into that component. */
  String refused(String path)
  {
    // A refused paste comes back as a RuntimeException from press, and a paste that succeeds fails
    // the test.
    return assertThrows(RuntimeException.class, () -> press(menu(s.nano(path)), "paste")).getMessage();
  }

  /** Plays the user on every dialog; message dialogs' texts are kept. */
  void user(Function<BDialog, Integer> answer)
  {
    BDialog.setUser(d -> {
      // The label text is recorded before answer runs, so shown keeps the message dialogs in the
      // order they appeared.
      if (d.getContent() instanceof BLabel) shown.add(((BLabel) d.getContent()).getText());
      return answer.apply(d);
    });
  }

  static int type(BDialog d, String text)
  {
    ((BTextField) ((BWbFieldEditor) d.getContent()).getContent()).setText(text);
    return BDialog.OK;
  }
}
