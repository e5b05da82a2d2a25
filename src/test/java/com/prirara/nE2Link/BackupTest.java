/*
 * Runs the service view against a test station and simulated controllers. Each test points
 * BackupHelper at a fresh temporary folder, starts a station and a second controller, mounts the
 * service under Services, and puts the view in a Workbench shell. Tests then load the view, select
 * rows, invoke the backup command or Delete, and poll the job. They check per-device status slots,
 * stored files, link states and table cells.
 */
package com.prirara.nE2Link;

import com.prirara.nE2Link.jobs.backup.BBackupStatusEnum;
import com.prirara.nE2Link.jobs.backup.BNanoBackupJob;
import com.prirara.nE2Link.parser.binary.BConnectionResult;
import com.prirara.nE2Link.security.BNanoPassword;
import com.prirara.nE2Link.services.BNe2LinkService;
import com.prirara.nE2Link.ui.services.BNe2LinkServiceView;
import com.prirara.nE2Link.utils.BBackupFile;
import com.prirara.nE2Link.utils.BBackupStatus;
import com.prirara.nE2Link.utils.BackupHelper;

import java.net.ServerSocket;
import java.nio.file.Files;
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
import javax.baja.ui.table.BTable;
import javax.baja.workbench.BWbShell;

import nanocontroller.ControllerModel;
import nanocontroller.NanoController;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The nE2Link service view: its device table, Delete, and the backup of the selected devices.
 */
class BackupTest
{
  /**
   * JUnit creates a new empty folder per test, so file counts start at zero.
   */
  @TempDir Path backups;
  NanoTestStation s;
  /**
   * Second controller; device() points Nano2 and Nano3 at its port.
   */
  final NanoController controller2 = new NanoController(ControllerModel.standard());
  final BNe2LinkService service = new BNe2LinkService();
  final BNe2LinkServiceView view = new BNe2LinkServiceView();

  @BeforeEach
  void start() throws Exception
  {
    // Set before anything runs, so no test writes into the default backup folder.
    BackupHelper.setDirectory(backups);
    s = new NanoTestStation();
    controller2.start(0);
    ((BComponent) s.station.get("Services")).add("Ne2LinkService", service);
    // The view gets a BWbShell parent before any loadValue or command invocation.
    new BWbShell().add("view", view);
  }

  @AfterEach
  void stop()
  {
    s.close();
    controller2.stop();
  }

  /** A device "name" whose BNe2DeviceExt logs in to 127.0.0.1:port with that password. */
  BNe2DeviceExt device(String name, int port, String password)
  {
    BComponent device = new BComponent();
    s.station.add(name, device);
    BNe2DeviceExt ext = new BNe2DeviceExt();
    device.add("Ne2DeviceExt", ext);
    ext.getConfig().getCommunicationSettings().setIpAddress("127.0.0.1");
    ext.getConfig().getCommunicationSettings().setPort(port);
    ext.getConfig().getAuthenticationSettings().getUser().setPassword(BNanoPassword.make(password));
    return ext;
  }

  @Test
  void backupOfTheSelectedDevices() throws Exception
  {
    int closedPort;
    // Binding port 0 lets the OS pick a free port; closing the socket leaves nothing listening
    // there, so Nano4 cannot connect.
    try (ServerSocket free = new ServerSocket(0)) { closedPort = free.getLocalPort(); }
    BNe2DeviceExt ext2 = device("Nano2", controller2.getPort(), "admin");
    BNe2DeviceExt wrongPassword = device("Nano3", controller2.getPort(), "wrong");
    BNe2DeviceExt unreachable = device("Nano4", closedPort, "admin");
    // Only the station's own device, Nano1, is connected before the backup; the others start
    // disconnected.
    assertEquals(BConnectionResult.Connected, s.connect("admin"));
    String status = new BNanoBackupJob().getStatusPropName();
    Map<String, List<String>> states = new ConcurrentHashMap<>();
    Subscriber statusSlots = new Subscriber()
    {
      @Override
      public void event(BComponentEvent e)
      {
        // Each status change is recorded under the extension's parent device name, in arrival
        // order.
        if (status.equals(e.getSlotName())) states.computeIfAbsent(e.getSourceComponent().getParent().getName(), k -> new ArrayList<>()).add(e.getValue().toString());
      }
    };
    for (BNe2DeviceExt ext : new BNe2DeviceExt[] { s.ext, ext2, wrongPassword, unreachable }) statusSlots.subscribe(ext);

    view.loadValue(service);
    // All four device rows, so one job covers working, wrong-password and unreachable devices.
    for (int row = 0; row < 4; row++) view.getTable().getSelection().select(row);
    view.getBackupCommand().invoke();
    BJob job = ((BJobService) s.station.get("Services").asComponent().get("JobService")).getChildren(BNanoBackupJob.class)[0];
    // Polls up to 600 times 100 ms, 60 s, then asserts on whatever state was reached.
    for (int i = 0; i < 600 && !job.getJobState().isComplete(); i++) Thread.sleep(100);

    // The job succeeds although two devices failed, so per-device failures show only in the status
    // slots.
    assertEquals(BJobState.success, job.getJobState());
    List<String> success = List.of("Idle", "Connecting", "Creating_Backup", "Downloading_Backup", "Finished_Successfully");
    assertEquals(success, states.get("Nano1"));
    assertEquals(success, states.get("Nano2"));
    assertEquals(BBackupStatusEnum.Failed_Authenticating, wrongPassword.get(status));
    assertEquals(BBackupStatusEnum.Failed_Connecting, unreachable.get(status));
    List<BBackupFile> files = BackupHelper.getBackupFiles();
    // Only the two devices that logged in produced files; sorting by name puts Nano1_ before
    // Nano2_.
    assertEquals(2, files.size());
    assertTrue(files.get(0).getBackupName().startsWith("Nano1_"));
    assertTrue(files.get(1).getBackupName().startsWith("Nano2_"));
    assertEquals("nE2-stub", files.get(1).getDeviceModel());
    // The backup keeps a link that was open before it and closes the link it opened itself.
    assertTrue(s.ext.isConnected().getBoolean());
    assertFalse(ext2.isConnected().getBoolean());
  }

  @Test
  void aFailedDownloadMarksTheDeviceFailed() throws Exception
  {
    // The backup folder path is a regular file, so creating the folder fails after the device file
    // was read.
    BackupHelper.setDirectory(Files.createFile(backups.resolve("not-a-folder")));
    assertEquals(BConnectionResult.Connected, s.connect("admin"));
    view.loadValue(service);
    view.getTable().getSelection().select(0);
    view.getBackupCommand().invoke();
    BJob job = ((BJobService) s.station.get("Services").asComponent().get("JobService")).getChildren(BNanoBackupJob.class)[0];
    for (int i = 0; i < 300 && !job.getJobState().isComplete(); i++) Thread.sleep(100);

    assertEquals(BBackupStatusEnum.Failed, s.ext.get(new BNanoBackupJob().getStatusPropName()));
    // The controller's download slot is back to none after the failure.
    assertEquals(BBackupStatus.none, s.nano("Root/Services/Backups").get("download"));
  }

  @Test
  void theViewListsTheDevicesWithTheirLink() throws Exception
  {
    device("Nano2", controller2.getPort(), "admin");
    // A component without a BNe2DeviceExt, which the table leaves out, giving two rows.
    s.station.add("Other", new BComponent());
    s.connect("admin");
    view.loadValue(service);
    BTable table = view.getTable();
    assertEquals(2, table.getModel().getRowCount());
    String port = String.valueOf(s.controller.getPort());
    // Cells 0 to 6 are name, icon with empty text, link text, address and three software
    // properties; the serial number column lies past the sub-list.
    assertEquals(List.of("Nano1", "", "Connected", "127.0.0.1:" + port, "nano-stub", "nE2-stub", "1.8.0.10000"), row(table, 0).subList(0, 7));
    // Nano2 never connected, so its software columns are empty.
    assertEquals(List.of("Nano2", "", "Disconnected", "127.0.0.1:" + controller2.getPort(), "", "", ""), row(table, 1).subList(0, 7));
  }

  @Test
  void deleteRemovesTheSelectedDevicesExtension() throws Exception
  {
    device("Nano2", controller2.getPort(), "admin");
    view.loadValue(service);
    view.getTable().getSelection().select(1);
    // Removes only the BNe2DeviceExt of row 1, Nano2; the device component and Nano1's extension
    // stay, and the table drops to one row.
    view.getTable().doDelete();
    assertEquals(0, s.station.get("Nano2").asComponent().getChildren(BNe2DeviceExt.class).length);
    assertNotNull(s.ext.getParent());
    assertEquals(1, view.getTable().getModel().getRowCount());
  }

  /**
   * Cell texts of one row across all columns, as the table renders them.
   */
  static List<String> row(BTable table, int row)
  {
    List<String> cells = new ArrayList<>();
    for (int col = 0; col < table.getModel().getColumnCount(); col++) cells.add(table.getCellText(row, col));
    return cells;
  }
}
