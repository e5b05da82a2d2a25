/*
 * Drives Workbench field editors for nano slots the way a user would in a property sheet, then
 * checks what reaches the stub controller's model. editor builds and loads the editor that the
 * host would choose for a slot. find, button and valueText locate widgets inside it, and edit sets
 * text and the null box before saveValue pushes the change. The DALI colour tests encode scene
 * values with cct and rgbw, open the editor's Swing dialog and play it with playDialog on the
 * event thread. Then they compare the decoded summary text and the saved raw value.
 */
package com.prirara.nE2Link;

import com.prirara.nE2Link.ui.fieldEditors.BDynamicChoiceFE;
import com.prirara.nE2Link.ui.fieldEditors.BNanoStatusValueFE;
import com.prirara.nE2Link.ui.fieldEditors.colorPicker.CustomColorPicker;
import com.prirara.nE2Link.ui.fieldEditors.colorPicker.CustomTempEdit;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.ui.BButton;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BLabel;
import javax.baja.ui.BTextField;
import javax.baja.ui.BWidget;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import javax.swing.JButton;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import nanocontroller.ControllerModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.prirara.nE2Link.NanoTestStation.AHU;
import static com.prirara.nE2Link.NanoTestStation.await;
import static org.junit.jupiter.api.Assertions.*;

/** The Workbench field editors of nano slots, played as a user would in a property sheet. */
class FieldEditorTest
{
  /**
   * In this file the DALI path points at the network container under which the test devices are
   * added, not at the discover network used in DiscoveryTest.
   */
  static final String DALI = "Root/Networks/DALI";

  NanoTestStation s;
  ControllerModel model;

  @BeforeEach
  void start() throws Exception
  {
    s = new NanoTestStation();
    s.connect("admin");
    // Kept as a field so tests can set and read values on the controller directly, bypassing the
    // station.
    model = s.controller.model();
  }

  @AfterEach
  void stop()
  {
    s.close();
  }

  /** The editor the host makes for a slot, loaded with its value and facets. */
  static BWbFieldEditor editor(BComponent c, String slot)
  {
    // The slot's facets decide which editor makeFor picks and how that editor parses, so they are
    // passed to both calls.
    BFacets facets = c.getSlot(slot).getFacets();
    BWbFieldEditor fe = BWbFieldEditor.makeFor(c.get(slot), facets);
    fe.loadValue(c.get(slot), facets);
    return fe;
  }

  /** The first widget of that class at or under w, depth first. */
  static <T extends BWidget> T find(BWidget w, Class<T> c)
  {
    // Pre-order search: w itself is tested before any of its children, so a matching outer widget
    // wins.
    if (c.isInstance(w)) return c.cast(w);
    for (BWidget k : w.getChildren(BWidget.class))
    {
      T t = find(k, c);
      if (t != null) return t;
    }
    return null;
  }

  static BButton button(BWidget w, String text)
  {
    // Matches on exact button text, so a renamed caption makes this return null and the caller's
    // press fails.
    if (w instanceof BButton && text.equals(((BButton) w).getText())) return (BButton) w;
    for (BWidget k : w.getChildren(BWidget.class))
    {
      BButton b = button(k, text);
      if (b != null) return b;
    }
    return null;
  }

  static BTextField valueText(BWbFieldEditor fe)
  {
    // The status editor keeps the value editor in a child named "editor", and the text field sits
    // somewhere inside it.
    return find((BWidget) fe.getContent().getContent().get("editor"), BTextField.class);
  }

  static void edit(BComponent c, String slot, String text, boolean isNull) throws Exception
  {
    BWbFieldEditor fe = editor(c, slot);
    // A null text leaves the field as loaded, which saves the current value unchanged.
    if (text != null) valueText(fe).setText(text);
    BCheckBox nullBox = (BCheckBox) fe.getContent().getContent().get("null");
    // press toggles the box, so it is pressed only when the current state differs from the one
    // wanted.
    if (nullBox.isSelected() != isNull) nullBox.press();
    fe.saveValue();
  }

  @Test
  void statusSlotsAreSavedToTheController() throws Exception
  {
    BNanoComponent temperature = s.nano(AHU + "/Temperature");
    BNanoComponent fan = s.nano(AHU + "/Fan");
    assertTrue(editor(temperature, "Setpoint") instanceof BNanoStatusValueFE);
    edit(temperature, "Setpoint", "19.5", false);
    edit(fan, "Command", "true", false);
    edit(fan, "description", "Exhaust fan", false);
    assertEquals(19.5, model.getValue(AHU + "/Temperature", "Setpoint"));
    assertEquals(true, model.getValue(AHU + "/Fan", "Command"));
    assertEquals("Exhaust fan", model.getValue(AHU + "/Fan", "description"));
    // The station's copy is updated as well and shows the status ok.
    assertEquals("19.5 {ok}", temperature.get("Setpoint").toString());

    edit(temperature, "Setpoint", null, true);
    assertNull(model.getValue(AHU + "/Temperature", "Setpoint"));
    assertTrue(temperature.get("Setpoint").toString().contains("null"));

    // Not subscribed, the station keeps the old text; a save of it unchanged sends nothing.
    model.setValue(AHU + "/Fan", "description", "set on the device");
    // Neither text nor null state changes, so the save carries the station's stale text; the
    // assert shows that the controller keeps the device's newer value.
    edit(fan, "description", null, false);
    assertEquals("set on the device", model.getValue(AHU + "/Fan", "description"));
  }

  @Test
  void bitFlagsAreEditedAsCheckBoxes() throws Exception
  {
    // Groups 2.0 has only bit 1 set, which is why the summary reads Group1.
    model.component(DALI).add("ControlGear_9", "Library.DALI.ControlGear", "groups", 2.0);
    await("the new device", () -> s.nano(DALI).get("ControlGear_9") != null);
    BComponent gear = s.nano(DALI + "/ControlGear_9");
    BWbFieldEditor fe = editor(gear, "groups");
    BLabel summary = (BLabel) fe.getContent().get("summary");
    assertEquals("Group1", summary.getText());

    ((BCheckBox) fe.getContent().getContent().get("Group0")).press();
    ((BCheckBox) fe.getContent().getContent().get("Group1")).press();
    ((BCheckBox) fe.getContent().getContent().get("Group2")).press();
    // Group0 is set, Group1 cleared and Group2 set, so the saved value is 1 + 4 = 5, as asserted
    // below.
    fe.saveValue();
    assertEquals(5.0, model.getValue(DALI + "/ControlGear_9", "groups"));
    assertEquals("Group0, Group2", summary.getText());

    model.setValue(DALI + "/ControlGear_9", "groups", 8.0);  // the controller changes them; the editor is loaded again
    // Without a subscription the station would not see the controller's change, and the await
    // would time out.
    s.subscribe((BNanoComponent) gear);
    await("the controller's groups", () -> ((BStatusNumeric) gear.get("groups")).getValue() == 8.0);
    // The open editor does not follow the slot by itself; it is loaded again with the new value.
    fe.loadValue(gear.get("groups"), gear.getSlot("groups").getFacets());
    assertEquals("Group3", summary.getText());
    ((BCheckBox) fe.getContent().getContent().get("Group4")).press();
    // Bit 4 added to the 8 from the controller gives 8 + 16 = 24.
    fe.saveValue();
    assertEquals(24.0, model.getValue(DALI + "/ControlGear_9", "groups"));
  }

  static long cct(int i, int k)
  {
    // Packs an intensity into bits 8–15 and a kelvin value from bit 16 upwards above a low byte of
    // 1; e.g. cct(200, 4000) = 1 + 200·256 + 4000·65536. All results stay below 2^53, so the
    // double casts used with the model are exact.
    return 1 | (long) i << 8 | (long) k << 16;
  }

  static long rgbw(int i, int r, int g, int b, int w)
  {
    // The same layout with a low byte of 2, followed by intensity, red, green, blue and white
    // bytes; the highest, white, ends at bit 47, so the value is still exact as a double.
    return 2 | (long) i << 8 | (long) r << 16 | (long) g << 24 | (long) b << 32 | (long) w << 40;
  }

  /** Plays the Swing dialog of that class once it shows: sets its sliders in order and presses OK. */
  static void playDialog(Class<? extends Window> type, int... sliderValues) throws Exception
  {
    await("the " + type.getSimpleName(), () -> Arrays.stream(Window.getWindows()).anyMatch(w -> type.isInstance(w) && w.isShowing()));
    // Looks the window up again after the wait, since the await lambda keeps nothing.
    Window dialog = Arrays.stream(Window.getWindows()).filter(w -> type.isInstance(w) && w.isShowing()).findFirst().get();
    // Swing components are read and changed on the event thread, and invokeAndWait returns only
    // after OK has been clicked.
    SwingUtilities.invokeAndWait(() -> {
      List<JSlider> sliders = new ArrayList<>();
      List<JButton> buttons = new ArrayList<>();
      collect(dialog, c -> {
        if (c instanceof JSlider) sliders.add((JSlider) c);
        if (c instanceof JButton) buttons.add((JButton) c);
      });
      // Sliders are filled in the order collect visits them, so the values must be given in that
      // order; supplying more values than there are sliders throws.
      for (int i = 0; i < sliderValues.length; i++) sliders.get(i).setValue(sliderValues[i]);
      buttons.stream().filter(b -> b.getText().equals("OK")).findFirst().get().doClick();
    });
  }

  static void collect(Component c, Consumer<Component> f)
  {
    f.accept(c);
    // Pre-order walk over the AWT hierarchy, the order on which playDialog's slider order depends.
    if (c instanceof Container) for (Component k : ((Container) c).getComponents()) collect(k, f);
  }

  @Test
  void daliColoursAreDecodedPickedPastedAndSaved() throws Exception
  {
    model.component(DALI).add("DT8_CCT_9", "Library.DALI.DT8_CCT", "scene0Value", (double) cct(200, 4000), "scene1Value", (double) cct(10, 2700));
    model.component(DALI).add("DT8_RGBW_9", "Library.DALI.DT8_RGBW", "scene0Value", (double) rgbw(254, 10, 20, 30, 40));
    await("the new devices", () -> s.nano(DALI).get("DT8_CCT_9") != null && s.nano(DALI).get("DT8_RGBW_9") != null);
    BComponent cctGear = s.nano(DALI + "/DT8_CCT_9");
    BComponent rgbwGear = s.nano(DALI + "/DT8_RGBW_9");

    BWbFieldEditor cct0 = editor(cctGear, "scene0Value");
    BTextField cctSummary = find(cct0, BTextField.class);
    assertEquals("I: 200, 4000K", cctSummary.getText());
    button(cct0, "Change Temp").press();
    playDialog(CustomTempEdit.class, 150, 5000);
    // The summary updates once the dialog closes, not synchronously with the press, hence the
    // wait.
    await("the new temperature", () -> cctSummary.getText().equals("I: 150, 5000K"));
    cct0.saveValue();
    assertEquals((double) cct(150, 5000), model.getValue(DALI + "/DT8_CCT_9", "scene0Value"));

    BWbFieldEditor rgbw0 = editor(rgbwGear, "scene0Value");
    BTextField rgbwSummary = find(rgbw0, BTextField.class);
    assertEquals("I: 254, R: 10, G: 20, B: 30, W: 40", rgbwSummary.getText());
    button(rgbw0, "Change Color").press();
    playDialog(CustomColorPicker.class, 100, 255, 128, 0, 5);
    await("the new colour", () -> rgbwSummary.getText().equals("I: 100, R: 255, G: 128, B: 0, W: 5"));
    rgbw0.saveValue();
    assertEquals((double) rgbw(100, 255, 128, 0, 5), model.getValue(DALI + "/DT8_RGBW_9", "scene0Value"));

    // Copy CCT scene 0 to scene 1; the same data is refused by an RGBW editor.
    button(cct0, "Copy").press();
    BWbFieldEditor cct1 = editor(cctGear, "scene1Value");
    button(cct1, "Paste").press();
    // The pasted data decodes to the values picked in the dialog above, not to scene 1's original
    // cct(10, 2700).
    assertEquals("I: 150, 5000K", find(cct1, BTextField.class).getText());
    cct1.saveValue();
    assertEquals((double) cct(150, 5000), model.getValue(DALI + "/DT8_CCT_9", "scene1Value"));
    rgbw0 = editor(rgbwGear, "scene0Value");
    button(rgbw0, "Paste").press();
    // The RGBW editor refuses CCT clipboard data: it stays unmodified and its summary still shows
    // the earlier colour.
    assertFalse(rgbw0.isModified());
    assertEquals("I: 100, R: 255, G: 128, B: 0, W: 5", find(rgbw0, BTextField.class).getText());
  }

  @Test
  void dynamicChoiceOfAnEmptyRangeHasNoDropDown() throws Exception
  {
    BNanoComponent mode = s.nano(AHU + "/Mode");
    BWbFieldEditor fe = editor(mode, "Preset");  // null, as the controller made it
    BDynamicChoiceFE choice = find(fe, BDynamicChoiceFE.class);
    // Preset has an empty range, so there is nothing to choose from and the drop-down stays off
    // while the value is null.
    assertFalse(choice.getFEWidget().isDropDownEnabled());
    assertFalse(choice.getFEWidget().getEditor().isEditable());
    ((BCheckBox) fe.getContent().getContent().get("null")).press();
    assertFalse(choice.getFEWidget().isDropDownEnabled());
    // Clearing the null box makes the text editable, but with an empty range the drop-down stays
    // off.
    assertTrue(choice.getFEWidget().getEditor().isEditable());
    // A slot whose range is not empty, as a contrast, gets an enabled drop-down.
    assertTrue(find(editor(mode, "OperatingMode"), BDynamicChoiceFE.class).getFEWidget().isDropDownEnabled());
  }
}
