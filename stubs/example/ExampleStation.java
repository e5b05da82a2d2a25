// Example start: does the host's part (makes and starts a station) so the module can be run here.
package example;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoConfigComms;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.actions.BNanoAction;
import com.prirara.nE2Link.actions.BNanoPermanentSubscriptionArg;
import com.prirara.nE2Link.security.BNanoPassword;
import com.prirara.nE2Link.services.BNe2LinkService;

import java.util.ArrayList;
import java.util.List;

import javax.baja.job.BJobService;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.util.BServiceContainer;

import nanocontroller.ControllerModel;
import nanocontroller.NanoController;

/**
 * Starts the controller stand-in on 127.0.0.1 (or uses one given with --controller-port N), makes a
 * station with a device holding a BNe2DeviceExt set to it, connects with the connect action's
 * default argument, subscribes the whole tree and prints it with its live values twice.
 */
public final class ExampleStation
{
  public static void main(String[] args) throws Exception
  {
    int port = args.length == 2 && args[0].equals("--controller-port") ? Integer.parseInt(args[1]) : -1;
    NanoController controller = null;
    if (port < 0)
    {
      controller = new NanoController(ControllerModel.standard());
      controller.start(0);
      port = controller.getPort();
    }

    BStation station = new BStation();
    BServiceContainer services = new BServiceContainer();
    station.add("Services", services);
    services.add("JobService", new BJobService());
    services.add("Ne2LinkService", new BNe2LinkService());
    BComponent device = new BComponent();
    station.add("Nano1", device);
    BNe2DeviceExt ext = new BNe2DeviceExt();
    device.add("Ne2DeviceExt", ext);
    BNanoConfigComms comms = ext.getConfig().getCommunicationSettings();
    comms.setIpAddress("127.0.0.1");
    comms.setPort(port);
    ext.getConfig().getAuthenticationSettings().getUser().setPassword(BNanoPassword.make("admin"));
    station.start();

    BValue result = ext.invoke(BNe2DeviceExt.connectIp, ext.getActionParameterDefault(BNe2DeviceExt.connectIp), null);
    System.out.println("connect " + comms.getAddress() + ": " + result + ", status " + comms.getStatus());
    BComponent root = (BComponent) ext.get("Root");
    if (root != null)
    {
      BNanoPermanentSubscriptionArg all = new BNanoPermanentSubscriptionArg(null);
      for (BNanoBaseComponent c : ext.getComponentCache().values()) all.addComponent(c);
      ext.doRequestNanoPermanentSubscription(all);
      for (int round = 1; round <= 2; round++)
      {
        Thread.sleep(1500);
        System.out.println("-- tree, round " + round);
        print(root, "");
      }
      ext.disconnect();
      System.out.println("disconnect: status " + comms.getStatus());
    }
    if (controller != null) controller.stop();
    System.exit(0);
  }

  private static void print(BComponent c, String indent)
  {
    List<String> values = new ArrayList<>();
    for (Property p : c.getPropertiesArray())
    {
      BValue v = c.get(p);
      if (!p.isFrozen() && !(v instanceof BComponent) && !(v instanceof BNanoAction) && !Flags.isHidden(c, p))
      {
        values.add(p.getName() + "=" + v);
      }
    }
    String kind = c instanceof BNanoBaseComponent ? ((BNanoBaseComponent) c).getOriginNameFromLibrary() : "";
    System.out.println(indent + c.getName() + " [" + c.getType() + " " + kind + "] " + String.join(", ", values));
    for (BComponent child : c.getChildComponents())
    {
      if (child instanceof BNanoBaseComponent) print(child, indent + "  ");
    }
  }
}
