/*
 * Checks the device info view against a stub controller, and the warning dialog shown before an
 * idle connection is dropped. Each test drives a NanoTestStation: it connects, waits for the view
 * or the dialog to react, then compares the texts the user would see. labels flattens a widget
 * tree into its label texts in a fixed order, so the assertions can address rows by index. waitFor
 * and sleep poll instead of blocking, because the view refreshes and the dialog appears on other
 * threads.
 */
package com.prirara.nE2Link;

import com.prirara.nE2Link.ui.BInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.baja.sys.BBoolean;
import javax.baja.sys.BRelTime;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.text.BTextEditor;

import nanocontroller.ModelComponent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

class DeviceInfoTest
{
  /**
   * JUnit makes a new instance for every test method, so each test gets its own station, and close
   * tears it down.
   */
  final NanoTestStation s = new NanoTestStation();

  /**
   * Declared only so that the field initializer may throw; Java requires every constructor to
   * declare the checked exceptions of instance initializers.
   */
  DeviceInfoTest() throws Exception {}

  @AfterEach
  void close()
  {
    // Clears the dialog hook that warningBeforeAutoDisconnect installs, so that it can't answer
    // dialogs raised while the station shuts down.
    BDialog.setUser(null);
    s.close();
  }

  @Test
  void infoViewShowsTheControllerAndDashesWhenDisconnected() throws Exception
  {
    BInfo info = new BInfo();
    info.loadValue(s.ext);
    // Before any connection every field shows placeholders; the same list is reused at the end to
    // prove the view returns to this state.
    List<String> dashes = List.of("Communication: Disconnected", "Device status: --", "Device name: --", "Model: --",
      "Serial number: --", "OS version: --", "I/O:   ", "Interfaces: ", "Time: --", "Uptime: --d --:--:--", "CPU load: -- %",
      "Available data points: --", "Free memory: -- %");
    assertEquals(dashes, labels(info));

    s.connect("admin");
    // Index 2 is the device name row, which changes from dashes once a refresh has run after the
    // connection.
    waitFor(() -> labels(info).get(2).equals("Device name: nano-stub"));  // the next 4 s refresh
    List<ModelComponent> tree = s.controller.model().components();
    // The expected count of free data points depends on how many components of the live tree
    // implement the data point interface.
    long dataPoints = tree.stream().filter(c -> c.schema.interfaces.contains("Library.Core.IDataPoint")).count();
    List<String> shown = labels(info);
    assertEquals(List.of("Communication: Connected", "Device status: Running", "Device name: nano-stub", "Model: nE2-stub",
      "Serial number: 12345678", "OS version: 1.8.0.10000", "I/O:   AO: 4, DO: 6, UI: 8, DI: 4, SO: 2",
      "Interfaces: Serial: 1, Ethernet: 1, DALI: 1"), shown.subList(0, 8));
    assertTrue(shown.get(8).matches("Time: \\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d \\{ok\\}"), shown.get(8));
    assertTrue(shown.get(9).matches("Uptime: 1d 02:0\\d:\\d\\d"), shown.get(9));
    // Expectations are computed from the tree size. For example, 40 components give a CPU load of
    // 5 + 20 = 25 % and free memory of (8388608 − 1600000 − 388608) / 8000000 × 100 = 80 %.
    assertEquals(List.of("CPU load: " + (int) (5 + tree.size() * 0.5) + " %",
      "Available data points: " + (500 - dataPoints),
      "Free memory: " + (int) ((8388608.0 - 40000.0 * tree.size() - 388608) / 8000000 * 100) + " %"), shown.subList(10, 13));

    info.deactivated();  // the view is left: it stops refreshing, and refreshes again when it is back
    s.ext.disconnect();
    // Longer than one refresh period, so a view that was still refreshing would have replaced the
    // connected rows with dashes by now.
    Thread.sleep(4500);
    assertEquals(shown.subList(0, 8), labels(info).subList(0, 8));
    info.activated();
    // Reactivation must trigger a refresh, which now finds the disconnected extension.
    waitFor(() -> labels(info).get(2).equals("Device name: --"));
    assertEquals(dashes, labels(info));
  }

  @Test
  void warningBeforeAutoDisconnect() throws Exception
  {
    // An idle time of 3 s with a 2 s warning lets the dialog appear after about 1 s of idleness,
    // well within waitFor's limit.
    s.ext.setAutoDisconnectTime(BRelTime.make(3000));
    s.ext.setAutoDisconnectWarning(BRelTime.make(2000));
    List<String> seen = new CopyOnWriteArrayList<>();  // what the user saw, pressed and got
    BDialog.setUser(d -> {
      BTextEditor text = (BTextEditor) ((BEdgePane) d.getContent()).getCenter().getContent();
      // The dialog may show before its text is filled; this polls up to 20 × 50 ms for the text.
      for (int i = 0; i < 20 && text.getText().isEmpty(); i++) sleep(50);
      // The first dialog is answered with continue, which restarts the idle countdown and so leads
      // to a second dialog; that one is answered with disconnect.
      String button = seen.isEmpty() ? "continue" : "disconnect";
      ((BButton) ((BGridPane) ((BEdgePane) d.getContent()).getBottom()).get(button)).press();
      // The seconds left may read 1 or 2 depending on timing, so they are normalised to N;
      // connection state and the about-to-disconnect flag are recorded after the button press.
      seen.add(text.getText().replaceAll("in [12] s\\.$", "in N s.") + " / " + s.ext.isConnected() + " / " + s.ext.getIsAboutToDisconnect());
      return 0;
    });
    s.connect("admin");
    waitFor(() -> seen.size() == 2);
    String warning = "nano-stub (127.0.0.1:" + s.controller.getPort() + ") has been idle and will be disconnected in N s.";  // the seconds left of the 2 s warning
    assertEquals(List.of(warning + " / true / false", warning + " / false / false"), seen);
    assertEquals(BBoolean.FALSE, s.ext.isConnected());
  }

  /**
   * Collects texts depth first, with a parent's label before its children's, so the list order
   * matches the view's layout.
   */
  private static List<String> labels(BWidget w)
  {
    List<String> texts = new ArrayList<>();
    if (w instanceof BLabel) texts.add(((BLabel) w).getText());
    for (BWidget child : w.getChildren(BWidget.class)) texts.addAll(labels(child));
    return texts;
  }

  private static void waitFor(BooleanSupplier condition) throws InterruptedException
  {
    // Polls up to 120 times at 50 ms, about 6 s, then checks once more so that a late success
    // still passes.
    for (int i = 0; i < 120 && !condition.getAsBoolean(); i++) Thread.sleep(50);
    if (!condition.getAsBoolean()) fail("timed out");
  }

  private static void sleep(long millis)
  {
    // Rethrows as unchecked so that the dialog lambda, which can't throw checked exceptions, can
    // pause.
    try { Thread.sleep(millis); } catch (InterruptedException e) { throw new RuntimeException(e); }
  }
}
