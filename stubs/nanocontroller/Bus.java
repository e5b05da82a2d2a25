// Stand-in for the nano (nE2) controller device: the field bus of one of its networks (DALI, BACnet),
// the devices on it, and their discovery through the network's discover extension.
package nanocontroller;

import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.stream.IntStream;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Discover (void) runs over simulation steps: progress 0, 50, then the discovery file is written,
 * filePath set to it and progress 100. The file (format version 1): DisplayedColumns (keys shown),
 * Recipes (per DiscoveredType the network actions that add such a device; a value "=..." is a script
 * in which {key} stands for that key of the discovered object), Discovered (one object per device).
 * The network's AddDevice action (string) takes a JSON object: "Type" (schema), "Name" (child name),
 * and slot name -> value for the new component, e.g. {"Type":"Library.DALI.ControlGear",
 * "Name":"ControlGear_0","shortAddress":0,"UniqueId":"..."}.
 * BACnet: the network's discovery finds the devices whose DEVICEID lies in its extension's
 * lowLimit..highLimit (Who-Is); a device made from a DEVICEID of {@link #objects} gets a discover
 * extension of its own that finds those objects, and its AddObject action adds them as points.
 */
public final class Bus
{
  /** The devices on the bus in discovery order (= row of the file); each maps its keys to values. */
  public final List<Map<String, Object>> devices = new ArrayList<>();
  /** When set, a discovery never finishes: its progress stays short of 100. */
  public volatile boolean neverFinishes;
  /** Row of the device last told to identify itself, -1 = none. */
  public volatile int identified = -1;
  /** BACnet: per DEVICEID, the bus of that device's objects (bound when the device is made). */
  public final Map<Object, Bus> objects = new HashMap<>();

  private ModelComponent network, ext;
  private final List<String> columns;
  private final JSONArray recipes;
  private boolean running;
  private int files;

  private Bus(ModelComponent network, ModelComponent ext, List<String> columns, JSONArray recipes)
  {
    this.network = network; this.ext = ext; this.columns = columns; this.recipes = recipes;
  }

  private Bus device(Object... keysAndValues)
  {
    Map<String, Object> d = new LinkedHashMap<>();
    for( int i = 0; i < keysAndValues.length; i += 2 ) d.put((String) keysAndValues[i], keysAndValues[i + 1]);
    devices.add(d);
    return this;
  }

  Object discover()
  {
    if( running ) throw new IllegalArgumentException("a discovery is running");
    running = true;
    ext.set("progress", 0.0);
    return null;
  }

  Object cancel()
  {
    running = false;
    ext.set("progress", 100.0);
    return null;
  }

  /** "row;address": the device of that row gets the DALI short address (0..63); a new file is written. */
  Object setShortAddress(String arg)
  {
    String[] p = arg.split(";");
    int address = Integer.parseInt(p[1].trim());
    Map<String, Object> d = row(p[0]);
    if( !d.containsKey("ShortAddress") || address < 0 || address > 63 ) throw new IllegalArgumentException("no short address " + address + " for " + d);
    d.put("ShortAddress", address);
    writeFile();
    return null;
  }

  Object identify(String row)
  {
    row(row);
    identified = Integer.parseInt(row.trim());
    return null;
  }

  private Map<String, Object> row(String row)
  {
    int i = Integer.parseInt(row.trim());
    if( i < 0 || i >= devices.size() ) throw new IllegalArgumentException("no row " + i);
    return devices.get(i);
  }

  /** AddDevice: a component of a schema of this network's library, with the given slot values. */
  Object addDevice(String arg)
  {
    JSONObject o = new JSONObject(arg);
    String type = o.getString("Type");
    if( !type.startsWith(ext.schema.library.name + ".") ) throw new IllegalArgumentException(type + " is no device of " + network.name);
    List<Object> values = new ArrayList<>();
    for( String k : o.keySet() ) if( !k.equals("Type") && !k.equals("Name") ) { values.add(k); values.add(o.get(k)); }
    ModelComponent made = network.add(o.getString("Name"), type, values.toArray());
    Bus b = objects.get(o.opt("deviceId"));
    if( b != null )  // the device answers: its objects are found by its own discovery
    {
      made.set("status", 8);
      b.network = made;
      b.ext = made.add("DiscoverExtension", "Library.BACnet.BacnetDeviceDiscoverExtension", "progress", 100.0);
      network.model.buses.put(made.path(), b);
    }
    return null;
  }

  /** One simulation step: a running discovery moves on; at 100 it writes its file. */
  void step()
  {
    if( !running ) return;
    double p = (Double) ext.get("progress") + 50;
    if( p >= 100 && neverFinishes ) return;
    if( p >= 100 )
    {
      running = false;
      writeFile();
    }
    ext.set("progress", Math.min(p, 100));
  }

  private void writeFile()
  {
    JSONObject f = new JSONObject();
    f.put("FormatVersion", 1);
    f.put("DisplayedColumns", new JSONArray(columns));
    f.put("Recipes", recipes);
    JSONArray found = new JSONArray();
    boolean whoIs = ext.schema.slots.stream().anyMatch(s -> s.name.equals("lowLimit"));
    for( Map<String, Object> d : devices )
      if( !whoIs || (Double) ext.get("lowLimit") <= ((Number) d.get("DEVICEID")).doubleValue() && ((Number) d.get("DEVICEID")).doubleValue() <= (Double) ext.get("highLimit") )
        found.put(new JSONObject(d));
    f.put("Discovered", found);
    String path = "Discovery/" + network.path().replace('/', '_') + "_" + (++files) + ".json";
    network.model.putFile(path, f.toString(2).getBytes(StandardCharsets.UTF_8));
    ext.set("filePath", path);
  }

  /** The DALI and BACnet libraries, and a network of each under Root/Networks with devices on its bus. */
  static void install(ControllerModel m)
  {
    final String cmp = "Framework.SDK.Component";
    final String status = "status double readonly|range=0=Unknown,1=Initializing,2=Disabled,3=NoPower,4=Error,5=Offline,6=NotConfigured,7=Busy,8=OK";
    final String addDevice = "AddDevice void action=string";

    // DALI: its devices (groups bits, scene levels; DT8 scenes packed: mode 1 (CCT) | I<<8 | K<<16,
    // mode 2 (RGBW) | I<<8 | R<<16 | G<<24 | B<<32 | W<<40), their points, input instances and commands
    ControllerModel.Library dali = m.library(3, "Library.DALI", "1.0.0.0");
    dali.schema("Library.DALI.Dali", cmp, -1);
    discoverExtension(m, dali, "Library.DALI.DaliDiscoverExtension");
    String groups = "groups double flag=" + String.join(",", IntStream.range(0, 16).mapToObj(i -> "Group" + i).toArray(String[]::new));
    String[] device = { "shortAddress double", "UniqueId string readonly", status, "enabled bool" };
    String polling = "pollingMode double range=0=Off,1=Slow,2=Fast", enabled = "enabled bool";
    dali.schema("Library.DALI.ControlGear", cmp, -1, device).slots(groups).slots(scenes("Level", ""));
    for( String t : new String[]{ "DT8_CCT", "DT8_RGBW" } )
    {
      ControllerModel.Schema dt8 = dali.schema("Library.DALI." + t, cmp, -1, device).slots(groups).slots(scenes("Value", " dalivalueconverter"));
      for( int i = 0; i < 16; i++ ) dt8.defaultValue("scene" + i + "Value", t.equals("DT8_CCT") ? 1.0 : 2.0);  // its colour mode, no colour yet
    }
    dali.schema("Library.DALI.InputDevice", cmp, -1, device).slots(addDevice).action("AddDevice", (c, a) -> m.buses.get(c.path()).addDevice((String) a));
    for( String t : new String[]{ "AbsoluteInput", "GenericInput", "LightSensor", "OccupancySensor", "PushButton" } )
      dali.schema("Library.DALI." + t, cmp, -1, "out double readonly", status, "instanceNumber double", polling, enabled);
    for( String t : new String[]{ "AnalogActualLevel", "BinaryActualLevel", "CGStatus" } )
      dali.schema("Library.DALI." + t, cmp, -1, t.startsWith("Binary") ? "out bool readonly" : "out double readonly", status, polling, enabled);
    dali.schema("Library.DALI.Commands", cmp, -1);
    for( String t : new String[]{ "SendCommand", "EncodedSendCommand", "CCTSendCommand", "RGBWSendCommand" } )
      dali.schema("Library.DALI." + t, cmp, -1, status, "command double", "address double",
                  "addressType double range=0=ShortAddress,1=Group,2=Broadcast", "value double", "trigger bool");

    // the networks of the buses (Library.Core.Network): status, interface and AddDevice
    m.schema("Library.Core.Network").slots(status, "interface string", addDevice).action("AddDevice", (c, a) -> m.buses.get(c.path()).addDevice((String) a));

    ControllerModel.Library bacnet = m.library(4, "Library.BACnet", "1.0.0.0");
    bacnet.schema("Library.BACnet.Bacnet", cmp, -1, status);
    discoverExtension(m, bacnet, "Library.BACnet.BacnetDiscoverExtension");
    m.schema("Library.BACnet.BacnetDiscoverExtension").slots("lowLimit double precision=0", "highLimit double precision=0");  // Who-Is range
    discoverExtension(m, bacnet, "Library.BACnet.BacnetDeviceDiscoverExtension");
    bacnet.schema("Library.BACnet.Device", cmp, -1, status, "deviceName string", "deviceId double", "address string", "enabled bool",
                  "AddObject void action=string").action("AddObject", (c, a) -> m.buses.get(c.path()).addDevice((String) a));
    for( String t : new String[]{ "AnalogPoint", "BinaryPoint", "MultistatePoint" } )
      bacnet.schema("Library.BACnet." + t, cmp, -1, "out " + (t.startsWith("Binary") ? "bool" : "double") + " readonly", status,
                    "objectName string", "objectId double", "pollingMode double range=0=Normal,1=Fast,2=Slow", "enabled bool",
                    "objectType string readonly", "property string", "mode double range=0=Read,1=ReadWrite");

    // the DALI interface and its line: new devices on the bus, devices added before (points, an input device
    // whose own discover extension finds its instances, commands)
    JSONArray daliRecipes = new JSONArray();
    for( String t : new String[]{ "ControlGear", "DT8_CCT", "DT8_RGBW", "InputDevice" } )
      daliRecipes.put(new JSONObject("{'DiscoveredType':'" + t + "','Actions':[{'ActionName':'AddDevice','Type':'Library.DALI." + t + "',"
        + "'Name':'={DiscoveredType}_{ShortAddress}','shortAddress':'={ShortAddress}','UniqueId':'={UniqueId}','status':8,'enabled':true,"
        + "'IdentifyingValues':[{'Name':'UniqueId','Value':'={UniqueId}'}]}]}"));
    m.component("Root/Networks").add("DALI", "Library.DALI.Dali");
    Bus daliBus = network(m, "DALI/Network", "Library.Core.Network", "Library.DALI.DaliDiscoverExtension", List.of("ShortAddress", "DiscoveredType", "UniqueId"), daliRecipes)
      .device("DiscoveredType", "ControlGear", "ShortAddress", 0, "UniqueId", "4D2A000100000001")
      .device("DiscoveredType", "DT8_CCT", "ShortAddress", 1, "UniqueId", "4D2A000100000002")
      .device("DiscoveredType", "DT8_RGBW", "ShortAddress", 2, "UniqueId", "4D2A000100000003")
      .device("DiscoveredType", "InputDevice", "ShortAddress", 3, "UniqueId", "4D2A000100000004");
    ModelComponent line = daliBus.network;
    line.set("interface", "DALI 1");
    line.set("enabled", true);
    ModelComponent lamp = line.add("Lamp1", "Library.DALI.ControlGear", "shortAddress", 10.0, "UniqueId", "4D2A00010000000A", "status", 8,
                                   "enabled", true, "groups", 5.0, "scene0Level", 254.0, "scene1Level", 128.0);
    lamp.add("ActualLevel", "Library.DALI.AnalogActualLevel", "out", 254.0, "status", 8, "enabled", true);
    lamp.add("On", "Library.DALI.BinaryActualLevel", "out", true, "status", 8, "enabled", true);
    ModelComponent cct = line.add("Tunable1", "Library.DALI.DT8_CCT", "shortAddress", 11.0, "status", 8, "groups", 2.0),
      rgbw = line.add("Colour1", "Library.DALI.DT8_RGBW", "shortAddress", 12.0, "status", 8);
    cct.set("scene0Value", (double) (1 | 200 << 8 | 4000 << 16));
    rgbw.set("scene0Value", (double) (2 | 254L << 8 | 10L << 16 | 20L << 24 | 30L << 32 | 40L << 40));
    JSONArray instanceRecipes = new JSONArray();
    for( String t : new String[]{ "AbsoluteInput", "GenericInput", "LightSensor", "OccupancySensor", "PushButton" } )
      instanceRecipes.put(new JSONObject("{'DiscoveredType':'" + t + "','Actions':[{'ActionName':'AddDevice','Type':'Library.DALI." + t + "',"
        + "'Name':'={DiscoveredType}_{InstanceNumber}','instanceNumber':'={InstanceNumber}','status':8,'enabled':true,"
        + "'IdentifyingValues':[{'Name':'instanceNumber','Value':'={InstanceNumber}'}]}]}"));
    ModelComponent sensor = network(m, "DALI/Network/Sensor1", "Library.DALI.InputDevice", "Library.DALI.DaliDiscoverExtension",
                                    List.of("InstanceNumber", "DiscoveredType"), instanceRecipes)
      .device("DiscoveredType", "PushButton", "InstanceNumber", 0)
      .device("DiscoveredType", "OccupancySensor", "InstanceNumber", 1)
      .device("DiscoveredType", "LightSensor", "InstanceNumber", 2).network;
    sensor.set("shortAddress", 13.0);
    sensor.add("PushButton_0", "Library.DALI.PushButton", "instanceNumber", 0.0, "status", 8, "enabled", true);
    line.add("Commands", "Library.DALI.Commands").add("AllOff", "Library.DALI.SendCommand", "status", 8, "addressType", 2);

    JSONArray bacnetRecipes = new JSONArray().put(new JSONObject("{'DiscoveredType':'Device','Actions':[{'ActionName':'AddDevice',"
      + "'Type':'Library.BACnet.Device','Name':'={DEVICENAME}','deviceName':'={DEVICENAME}','deviceId':'={DEVICEID}','address':'={ADDRESS}',"
      + "'enabled':true,'IdentifyingValues':[{'Name':'deviceId','Value':'={DEVICEID}'}]}]}"));
    JSONArray objectRecipes = new JSONArray();
    for( String t : new String[]{ "AnalogPoint", "BinaryPoint", "MultistatePoint" } )
      objectRecipes.put(new JSONObject("{'DiscoveredType':'" + t + "','Actions':[{'ActionName':'AddObject','Type':'Library.BACnet." + t + "',"
        + "'Name':'={NAME}','objectName':'={NAME}','objectId':'={OBJECTID}','objectType':'={OBJECTTYPE}','property':'presentValue','enabled':true,"
        + "'status':8,'IdentifyingValues':[{'Name':'objectType','Value':'={OBJECTTYPE}'},{'Name':'objectId','Value':'={OBJECTID}'}]}]}"));
    List<String> objectColumns = List.of("NAME", "OBJECTTYPE", "OBJECTID");
    m.component("Root/Networks").add("BACnet", "Library.BACnet.Bacnet", "status", 8);
    Bus ip = network(m, "BACnet/Network", "Library.Core.Network", "Library.BACnet.BacnetDiscoverExtension", List.of("DEVICEID", "DEVICENAME", "ADDRESS"), bacnetRecipes)
      .device("DiscoveredType", "Device", "DEVICEID", 1001, "DEVICENAME", "Boiler", "ADDRESS", "1:21")
      .device("DiscoveredType", "Device", "DEVICEID", 1002, "DEVICENAME", "Chiller", "ADDRESS", "1:22")
      .device("DiscoveredType", "Device", "DEVICEID", 1003, "DEVICENAME", "Boiler", "ADDRESS", "1:23")
      .device("DiscoveredType", "Device", "DEVICEID", 2001, "DEVICENAME", "AHU", "ADDRESS", "2:5");
    ip.network.set("interface", "BACnet/IP eth0");
    ip.network.set("enabled", true);
    ip.ext.set("highLimit", 4194303.0);
    ip.objects.put(1001, new Bus(null, null, objectColumns, objectRecipes)
      .device("DiscoveredType", "AnalogPoint", "OBJECTTYPE", "analog-input", "OBJECTID", 1, "NAME", "FlowTemp")
      .device("DiscoveredType", "AnalogPoint", "OBJECTTYPE", "analog-input", "OBJECTID", 2, "NAME", "ReturnTemp")
      .device("DiscoveredType", "BinaryPoint", "OBJECTTYPE", "binary-output", "OBJECTID", 1, "NAME", "Burner")
      .device("DiscoveredType", "MultistatePoint", "OBJECTTYPE", "multi-state-value", "OBJECTID", 1, "NAME", "Mode"));
    ip.objects.put(1002, new Bus(null, null, objectColumns, objectRecipes)
      .device("DiscoveredType", "AnalogPoint", "OBJECTTYPE", "analog-input", "OBJECTID", 1, "NAME", "SupplyTemp"));
    // a device and one of its points are already there
    ip.addDevice("{'Type':'Library.BACnet.Device','Name':'Boiler','deviceName':'Boiler','deviceId':1001,'address':'1:21','enabled':true}");
    m.buses.get(ip.network.path() + "/Boiler").addDevice("{'Type':'Library.BACnet.AnalogPoint','Name':'FlowTemp','objectName':'FlowTemp',"
      + "'objectId':1,'objectType':'analog-input','property':'presentValue','enabled':true,'status':8}");
  }

  /** sceneN<kind> slots, N = 0..15. */
  private static String[] scenes(String kind, String attrs)
  {
    return IntStream.range(0, 16).mapToObj(i -> "scene" + i + kind + " double" + attrs).toArray(String[]::new);
  }

  private static void discoverExtension(ControllerModel m, ControllerModel.Library l, String name)
  {
    l.schema(name, "Framework.SDK.Extension", -1, "filePath string readonly", "progress double readonly",
             "Discover void action=void", "CancelDiscover void action=void", "SetShortAddress void action=string",
             "Identify void action=string")
      .action("Discover", (c, a) -> m.buses.get(c.parent.path()).discover())
      .action("CancelDiscover", (c, a) -> m.buses.get(c.parent.path()).cancel())
      .action("SetShortAddress", (c, a) -> m.buses.get(c.parent.path()).setShortAddress((String) a))
      .action("Identify", (c, a) -> m.buses.get(c.parent.path()).identify((String) a));
  }

  /** A network at Root/Networks/name (name may be a path: "BACnet/Network") with its discover extension and bus. */
  private static Bus network(ControllerModel m, String name, String schema, String extSchema, List<String> columns, JSONArray recipes)
  {
    String path = "Root/Networks/" + name;
    ModelComponent network = m.component(path.substring(0, path.lastIndexOf('/'))).add(path.substring(path.lastIndexOf('/') + 1), schema, "status", 8);
    Bus bus = new Bus(network, network.add("DiscoverExtension", extSchema, "progress", 100.0), columns, recipes);
    m.buses.put(network.path(), bus);
    return bus;
  }
}
