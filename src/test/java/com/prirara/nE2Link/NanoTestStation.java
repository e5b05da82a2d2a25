/*
 * Builds a running station with a job service and one device whose BNe2DeviceExt targets a local
 * NanoController at its port. Each test connects it and closes it when done. nano() walks the
 * ext's component tree by path, await() polls a condition, and subscribe() asks the ext for
 * permanent subscriptions.
 */
package com.prirara.nE2Link;

import com.prirara.nE2Link.actions.BNanoPermanentSubscriptionArg;
import com.prirara.nE2Link.parser.binary.BConnectionResult;
import com.prirara.nE2Link.security.BNanoPassword;

import java.util.function.BooleanSupplier;

import javax.baja.job.BJobService;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.util.BServiceContainer;

import nanocontroller.ControllerModel;
import nanocontroller.NanoController;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * A started station with one device whose BNe2DeviceExt points at a controller stand-in of its own.
 */
class NanoTestStation implements AutoCloseable
{
  static final String AHU = "Root/Applications/Office/AHU1";

  final NanoController controller = new NanoController(ControllerModel.standard());
  final BStation station = new BStation();
  final BNe2DeviceExt ext = new BNe2DeviceExt();

  NanoTestStation() throws Exception
  {
    // The controller starts first so that its port can be copied into the ext's settings before
    // the station starts.
    controller.start(0);
    BServiceContainer services = new BServiceContainer();
    station.add("Services", services);
    services.add("JobService", new BJobService());
    BComponent device = new BComponent();
    station.add("Nano1", device);
    device.add("Ne2DeviceExt", ext);
    ext.getConfig().getCommunicationSettings().setIpAddress("127.0.0.1");
    ext.getConfig().getCommunicationSettings().setPort(controller.getPort());
    station.start();
  }

  /** Connects as a user would: the connect action with its default argument. */
  BConnectionResult connect(String password)
  {
    ext.getConfig().getAuthenticationSettings().getUser().setPassword(BNanoPassword.make(password));
    // connectIp is invoked with its default argument and no context; the password is set
    // beforehand so it is in place when the action runs.
    return (BConnectionResult) ext.invoke(BNe2DeviceExt.connectIp, ext.getActionParameterDefault(BNe2DeviceExt.connectIp), null);
  }

  /** @return the nano component at that path of the tree ("Root/Interfaces/DNS"). */
  @SuppressWarnings("unchecked")
  <T extends BComponent> T nano(String path)
  {
    BComponent c = ext;
    // Each segment is a slot name under the previous component, starting at the ext, so segments
    // must already be escaped. An unknown segment gives null, and the next step then throws.
    for (String name : path.split("/")) c = (BComponent) c.get(name);
    return (T) c;
  }

  void subscribe(BNanoBaseComponent... components)
  {
    BNanoPermanentSubscriptionArg arg = new BNanoPermanentSubscriptionArg(null);
    for (BNanoBaseComponent c : components) arg.addComponent(c);
    ext.doRequestNanoPermanentSubscription(arg);
  }

  static void await(String what, BooleanSupplier condition) throws InterruptedException
  {
    for (int i = 0; i < 100; i++)
    {
      if (condition.getAsBoolean()) return;
      // Up to 100 checks 50 ms apart, about five seconds, before the test fails.
      Thread.sleep(50);
    }
    fail("timed out waiting for " + what);
  }

  @Override
  public void close()
  {
    // The ext disconnects before the controller stops.
    ext.disconnect();
    controller.stop();
  }
}
