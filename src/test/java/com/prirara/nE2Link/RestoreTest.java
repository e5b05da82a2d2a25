/*
 * Drives restores of a backup made on Nano1's controller onto devices, through the nE2Link service
 * view, its dialogs and the restore job, and then checks the result on the controller models. Each
 * test runs on a fresh station with a second controller, the service under Services and a view in
 * a workbench shell, and start must run before any device is made. Dialogs are answered by the
 * callback given to BDialog.setUser, which each test scripts and stop clears. A subscriber
 * records, for each device name, every value the job writes to the status property, so the tests
 * can compare whole status sequences.
 */
package com.prirara.nE2Link;

import com.prirara.nE2Link.actions.BNanoAction;
import com.prirara.nE2Link.jobs.restore.BNanoRestoreJob;
import com.prirara.nE2Link.jobs.restore.BNanoRestoreParam;
import com.prirara.nE2Link.jobs.restore.BRestoreStatusEnum;
import com.prirara.nE2Link.parser.binary.BConnectionResult;
import com.prirara.nE2Link.security.BNanoPassword;
import com.prirara.nE2Link.services.BNe2LinkService;
import com.prirara.nE2Link.ui.BNanoRestoreDialog;
import com.prirara.nE2Link.ui.jobs.restore.BRestoreBackupChooserDialog;
import com.prirara.nE2Link.ui.jobs.restore.BRestoreJobDialog;
import com.prirara.nE2Link.ui.services.BNe2LinkServiceView;
import com.prirara.nE2Link.utils.BackupHelper;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.baja.job.BJob;
import javax.baja.job.BJobService;
import javax.baja.job.BJobState;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.Subscriber;
import javax.baja.ui.BAbstractButton;
import javax.baja.ui.BButton;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.component.table.BComponentTable;

import nanocontroller.ControllerModel;
import nanocontroller.NanoController;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Restoring a stored backup onto the devices selected in the nE2Link service view.
 */
class RestoreTest
{
  /**
   * Component paths in the controller models: a setpoint the restore is expected to bring back,
   * and the Ethernet settings it is expected to leave alone.
   */
  static final String TEMPERATURE = NanoTestStation.AHU + "/Temperature", ETHERNET = "Root/Interfaces/Ethernet";

  /**
   * A fresh directory for each test, so backups made in one test are never listed in another.
   */
  @TempDir Path backups;
  NanoTestStation s;
  /**
   * Every device made by device() connects to this one controller, so Nano2 and Nano3 differ only
   * in their password.
   */
  final NanoController controller2 = new NanoController(ControllerModel.standard());
  final BNe2LinkService service = new BNe2LinkService();
  final BNe2LinkServiceView view = new BNe2LinkServiceView();
  /**
   * Only the property name is taken from this job; the restore writes that property on each device
   * ext, and the tests read it with get(status).
   */
  final String status = new BNanoRestoreJob().getStatusPropName();
  /**
   * Maps each device name to its status values in arrival order; statusSlots fills it while the
   * job runs.
   */
  final Map<String, List<String>> states = new ConcurrentHashMap<>();
  final Subscriber statusSlots = new Subscriber()
  {
    @Override
    public void event(BComponentEvent e)
    {
      // Only non-null values of the status slot count. The key is the name of the ext's parent, so
      // Nano2 and Nano3 for exts made by device(); the tests read Nano1 for s.ext.
      if (status.equals(e.getSlotName()) && e.getValue() != null) states.computeIfAbsent(e.getSourceComponent().getParent().getName(), k -> new ArrayList<>()).add(e.getValue().toString());
    }
  };

  @BeforeEach
  void start() throws Exception
  {
    // Set before the station starts, so every download and every listing in the chooser uses the
    // temp directory.
    BackupHelper.setDirectory(backups);
    s = new NanoTestStation();
    controller2.start(0);
    // Both controllers come back 300 ms after a reboot, which keeps each Waiting_for_connection
    // step short next to awaitEnd's limit.
    for (ControllerModel m : new ControllerModel[] { s.controller.model(), controller2.model() }) m.rebootMillis = 300;
    ((BComponent) s.station.get("Services")).add("Ne2LinkService", service);
    new BWbShell().add("view", view);
    // Subscribed here, so Nano1's first recorded status comes before any restore starts.
    statusSlots.subscribe(s.ext);
  }

  @AfterEach
  void stop()
  {
    // BDialog.setUser is a static setting, so clearing it keeps this test's script from answering
    // the next test's dialogs.
    BDialog.setUser(null);
    s.close();
    controller2.stop();
  }

  BNe2DeviceExt device(String name, String password)
  {
    BComponent device = new BComponent();
    s.station.add(name, device);
    BNe2DeviceExt ext = new BNe2DeviceExt();
    device.add("Ne2DeviceExt", ext);
    ext.getConfig().getCommunicationSettings().setIpAddress("127.0.0.1");
    ext.getConfig().getCommunicationSettings().setPort(controller2.getPort());
    ext.getConfig().getAuthenticationSettings().getUser().setPassword(BNanoPassword.make(password));
    statusSlots.subscribe(ext);
    return ext;
  }

  /** Nano1's controller makes a backup (CreateBackup), which is stored as the backup job does. */
  void backupOfNano1(String name) throws Exception
  {
    // With no backup delay the file appears right after the action, so the await below ends
    // quickly.
    s.controller.model().backupMillis = 0;
    BNanoComponent backupService = s.nano("Root/Services/Backups");
    ((BNanoAction) backupService.get(backupService.nanoActionsByName.get("CreateBackup"))).invoke(backupService, null);
    NanoTestStation.await("the backup", () -> s.controller.model().readFile(ControllerModel.BACKUP_FILE) != null);
    // Stores the controller's backup under name in the BackupHelper directory, where the chooser
    // dialog lists it.
    BackupHelper.downloadBackup(name, s.ext);
  }

  BJob job()
  {
    // Restore jobs live under JobService; this returns the first one, or null when none is left
    // (as after Close).
    BComponent[] jobs = ((BJobService) s.station.get("Services").asComponent().get("JobService")).getChildren(BNanoRestoreJob.class);
    return jobs.length == 0 ? null : (BJob) jobs[0];
  }

  static void awaitEnd(BJob job) throws InterruptedException
  {
    // Polls every 100 ms, at most 1200 times (about two minutes). On timeout it returns without
    // failing, so the next assertion on the job's state reports the problem.
    for (int i = 0; i < 1200 && !job.getJobState().isComplete(); i++) Thread.sleep(100);
  }

  /**
   * Searches depth-first over child components, adding each match before its own descendants, so
   * the list follows the widget tree; a match is still searched inside.
   */
  static <T> List<T> find(BComponent widget, Class<T> type)
  {
    List<T> found = new ArrayList<>();
    for (BComponent kid : widget.getChildComponents())
    {
      if (type.isInstance(kid)) found.add(type.cast(kid));
      found.addAll(find(kid, type));
    }
    return found;
  }

  static <T extends BAbstractButton> T button(BComponent widget, Class<T> type, String text)
  {
    // Returns the first button of that type with exactly that text; if there is none, orElseThrow
    // fails the test here.
    return find(widget, type).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
  }

  @Test
  void restoreOnTheSelectedDevices() throws Exception
  {
    // m1 serves Nano1; m2 serves both Nano2 and Nano3.
    ControllerModel m1 = s.controller.model(), m2 = controller2.model();
    BNe2DeviceExt ext2 = device("Nano2", "admin");
    BNe2DeviceExt wrongPassword = device("Nano3", "wrong");
    assertEquals(BConnectionResult.Connected, s.connect("admin"));
    // The backup holds setpoint 23.5. The changes made after it (setpoint 19.0, folder Floor2,
    // m2's IP address) show which parts the restore puts back and which it keeps.
    m1.setValue(TEMPERATURE, "Setpoint", 23.5);
    backupOfNano1("Site");
    m1.setValue(TEMPERATURE, "Setpoint", 19.0);
    m1.component("Root/Applications/Office").add("Floor2", "Library.Core.Folder");
    m2.setValue(ETHERNET, "IPAddress", "127.0.0.2");

    List<String> listed = new ArrayList<>(), progress = new ArrayList<>();
    // The script answers the dialogs the restore command opens: the backup chooser, the job
    // dialog, and any other dialog, where it presses Configuration once and confirms with OK.
    BDialog.setUser(d -> {
      if (d instanceof BRestoreBackupChooserDialog)
      {
        BComponentTable table = find(d, BComponentTable.class).get(0);
        // Joins column 0 and column 2 of each row with a space; one row is expected, reading Site
        // nE2-stub.
        for (int row = 0; row < table.getModel().getRowCount(); row++) listed.add(table.getCellText(row, 0) + " " + table.getCellText(row, 2));
        button(d, BButton.class, "Start Restore").press();  // no backup selected: nothing happens
        // Selecting row 0 is what lets the second press start the restore.
        table.getSelection().select(0);
        button(d, BButton.class, "Start Restore").press();
        return 0;
      }
      if (d instanceof BRestoreJobDialog)
      {
        try
        {
          // job() is looked up again after each wait.
          awaitEnd(job());  // the dialog's own run of the job, without devices
          button(d, BButton.class, "Start Restore").press();
          awaitEnd(job());
        }
        catch (InterruptedException e) { throw new IllegalStateException(e); }
        // Only labels ending in " %" are kept; after a full run one label reading 100 % is
        // expected.
        find(d, BLabel.class).stream().filter(l -> l.getText() != null && l.getText().endsWith(" %")).forEach(l -> progress.add(l.getText()));
        return 0;
      }
      button(d, BCheckBox.class, "Configuration").press();
      return BDialog.OK;
    });
    view.loadValue(service);
    // Selects all three device rows, the one with the wrong password included.
    for (int row = 0; row < 3; row++) view.getTable().getSelection().select(row);
    // The assertions below rely on invoke returning only after the scripted dialogs and both job
    // runs are done.
    view.getRestoreCommand().invoke();

    assertEquals(List.of("Site nE2-stub"), listed);
    assertEquals(BJobState.success, job().getJobState());
    assertEquals(List.of("100 %"), progress);
    // The status sequence of a device restored without error. Each device's list is cut after its
    // leading values, which are checked below.
    List<String> restore = List.of("Connecting", "Saving_Configuration", "Restoring", "Waiting_for_connection", "Connecting", "Loading_Configuration", "Finished_Successfully");
    assertEquals(restore, states.get("Nano1").subList(1, states.get("Nano1").size()));
    assertEquals(restore, states.get("Nano2").subList(2, states.get("Nano2").size()));
    // Nano1 starts from Idle; Nano2 records Idle and then Waiting_for_connection before its own
    // sequence.
    assertEquals(List.of("Idle", "Idle", "Waiting_for_connection"), List.of(states.get("Nano1").get(0), states.get("Nano2").get(0), states.get("Nano2").get(1)));
    // Nano3 reaches controller2, but its password is refused and the restore stops there.
    assertEquals(BRestoreStatusEnum.Failed_Authenticating, wrongPassword.get(status));
    // Both controllers hold the backed-up 23.5, m2 included, although that value was never set on
    // it: the backup comes from Nano1.
    for (ControllerModel m : new ControllerModel[] { m1, m2 }) assertEquals(23.5, m.getValue(TEMPERATURE, "Setpoint"));
    // The folder added after the backup is gone, while the Ethernet address set on m2 afterwards
    // stays.
    assertNull(m1.component("Root/Applications/Office/Floor2"));
    assertEquals("127.0.0.2", m2.getValue(ETHERNET, "IPAddress"));
    // Nano1, connected before the restore, is connected again after it; Nano2 was never connected
    // by the test and stays disconnected.
    assertTrue(s.ext.isConnected().getBoolean());
    assertFalse(ext2.isConnected().getBoolean());
  }

  @Test
  void closeCancelsTheRunningJobAndRemovesTheStatusSlots() throws Exception
  {
    BNe2DeviceExt ext2 = device("Nano2", "admin");
    s.connect("admin");
    backupOfNano1("Site");
    controller2.model().setValue(TEMPERATURE, "Setpoint", 19.0);
    List<BJob> running = new ArrayList<>();
    // The script waits for the dialog's own run, starts the restore, waits until the job has added
    // its status slot on ext2, keeps the running job, and closes the dialog while the job runs.
    BDialog.setUser(d -> {
      try
      {
        awaitEnd(job());
        button(d, BButton.class, "Start Restore").press();
        NanoTestStation.await("the status slot", () -> ext2.getProperty(status) != null);
      }
      catch (InterruptedException e) { throw new IllegalStateException(e); }
      running.add(job());
      button(d, BButton.class, "Close").press();
      return 0;
    });
    view.loadValue(service);
    // Opens the job dialog directly for Nano2 with the backup named Site, skipping the options
    // dialog and the chooser.
    BRestoreJobDialog.open(view, new BComponent[] { ext2.getParent().asComponent() }, "Site", false, false, false, null);

    // After Close no restore job is left under JobService; the kept job still ends, as canceled.
    assertNull(job());
    awaitEnd(running.get(0));
    assertEquals(BJobState.canceled, running.get(0).getJobState());
    // Closing also removes the status slot from the device.
    assertNull(ext2.getProperty(status));
    // Controller2 still holds 19.0, so the backup's value was not restored before the cancel.
    assertEquals(19.0, controller2.model().getValue(TEMPERATURE, "Setpoint"));
  }

  @Test
  void configurationSwitchesSaveAndLoad()
  {
    List<Boolean> enabled = new ArrayList<>();
    BDialog.setUser(d -> {
      BCheckBox configuration = button(d, BCheckBox.class, "Configuration");
      List<BCheckBox> boxes = find(d, BCheckBox.class);
      // Save and load are the last two check boxes in tree order.
      BCheckBox save = boxes.get(boxes.size() - 2), load = boxes.get(boxes.size() - 1);
      // Each press adds two values, whether both boxes are enabled and whether either is, so the
      // expected list reads as three pairs: on, off, on. The two boxes follow Configuration
      // together and are enabled after an odd number of presses.
      for (int i = 0; i < 3; i++)
      {
        configuration.press();
        enabled.add(save.isEnabled() && load.isEnabled());
        enabled.add(save.isEnabled() || load.isEnabled());
      }
      return BDialog.OK;
    });
    BNanoRestoreDialog dialog = new BNanoRestoreDialog();
    assertEquals(BDialog.OK, dialog.prompt(view, "Restore"));
    assertEquals(List.of(true, true, false, false, true, true), enabled);
    // The dialog's seven selections after the three presses.
    assertEquals(List.of(true, true, true, true, true, false, false), asList(dialog.getSelected()));
  }

  static List<Boolean> asList(boolean[] b)
  {
    List<Boolean> l = new ArrayList<>();
    for (boolean x : b) l.add(x);
    return l;
  }

  /** A controller on another OS version refuses a backup without its configuration. */
  @Test
  void anotherOsVersionNeedsTheConfiguration() throws Exception
  {
    s.connect("admin");
    backupOfNano1("Site");
    // Set after the backup, so the controller's OS version now differs from the one it had when
    // the backup was made.
    s.controller.model().osVersion = "1.9.0.0";
    s.controller.model().setValue(TEMPERATURE, "Setpoint", 19.0);
    // The job from submitRestoreJob first runs with a parameter that has no devices; awaitEnd lets
    // that run end before execute starts the job again for Nano1.
    BJob job = (BJob) service.submitRestoreJob(new BNanoRestoreParam()).resolve(service).get();
    awaitEnd(job);
    ((BNanoRestoreJob) job).execute(new BNanoRestoreParam(new BComponent[] { s.ext.getParent().asComponent() }, "Site", false, false, false));
    awaitEnd(job);
    // The restore is refused, and the setpoint changed after the backup stays at 19.0.
    assertEquals(BRestoreStatusEnum.Failed_Not_allowed, s.ext.get(status));
    assertEquals(19.0, s.controller.model().getValue(TEMPERATURE, "Setpoint"));
  }
}
