// Stand-in for the nano (nE2) controller device: the field bus of one of its networks (DALI, BACnet),
// the devices on it, and their discovery through the network's discover extension.
package nanocontroller;

import java.nio.charset.StandardCharsets;
import java.util.*;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Discover (void) runs over simulation steps: progress 0, 50, then the discovery file is written,
 * filePath set to it and progress 100. The file (format version 1): DisplayedColumns (keys shown),
 * Recipes (per DiscoveredType the network actions that add such a device; a value "=..." is a script
 * in which {key} stands for that key of the discovered object), Discovered (one object per device).
 * The network's AddDevice action (string) takes a JSON object: "Type" (schema), "Name" (child name),
 * and slot name -> value for the new component, e.g. {"Type":"Library.DALI.ControlGear",
 * "Name":"ControlGear_0","ShortAddress":0,"UniqueId":"..."}.
 */
public final class Bus
{
  /** The devices on the bus in discovery order (= row of the file); each maps its keys to values. */
  public final List<Map<String, Object>> devices = new ArrayList<>();
  /** When set, a discovery never finishes: its progress stays short of 100. */
  public volatile boolean neverFinishes;
  /** Row of the device last told to identify itself, -1 = none. */
  public volatile int identified = -1;

  private final ModelComponent network, ext;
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
    if( !type.startsWith(network.schema.library.name + ".") ) throw new IllegalArgumentException(type + " is no device of " + network.name);
    List<Object> values = new ArrayList<>();
    for( String k : o.keySet() ) if( !k.equals("Type") && !k.equals("Name") ) { values.add(k); values.add(o.get(k)); }
    network.add(o.getString("Name"), type, values.toArray());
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
    for( Map<String, Object> d : devices ) found.put(new JSONObject(d));
    f.put("Discovered", found);
    String path = "Discovery/" + network.name + "_" + (++files) + ".json";
    network.model.putFile(path, f.toString(2).getBytes(StandardCharsets.UTF_8));
    ext.set("filePath", path);
  }

  /** The DALI and BACnet libraries, and a network of each under Root/Networks with devices on its bus. */
  static void install(ControllerModel m)
  {
    final String cmp = "Framework.SDK.Component";
    final String status = "status double readonly|range=0=Unknown,1=Initializing,2=Disabled,3=NoPower,4=Error,5=Offline,6=NotConfigured,7=Busy,8=OK";
    final String addDevice = "AddDevice void action=string";

    ControllerModel.Library dali = m.library(3, "Library.DALI", "1.0.0.0");
    dali.schema("Library.DALI.Dali", cmp, -1, status, addDevice).action("AddDevice", (c, a) -> m.buses.get(c.path()).addDevice((String) a));
    discoverExtension(m, dali, "Library.DALI.DaliDiscoverExtension");
    for( String t : new String[]{ "ControlGear", "DT8_CCT", "DT8_RGBW", "InputDevice" } )
      dali.schema("Library.DALI." + t, cmp, -1, "ShortAddress double", "UniqueId string readonly");

    ControllerModel.Library bacnet = m.library(4, "Library.BACnet", "1.0.0.0");
    bacnet.schema("Library.BACnet.Bacnet", cmp, -1, status, addDevice).action("AddDevice", (c, a) -> m.buses.get(c.path()).addDevice((String) a));
    discoverExtension(m, bacnet, "Library.BACnet.BacnetDiscoverExtension");
    bacnet.schema("Library.BACnet.Device", cmp, -1, "deviceId double", "address string");

    JSONArray daliRecipes = new JSONArray();
    for( String t : new String[]{ "ControlGear", "DT8_CCT", "DT8_RGBW", "InputDevice" } )
      daliRecipes.put(new JSONObject("{'DiscoveredType':'" + t + "','Actions':[{'ActionName':'AddDevice','Type':'Library.DALI." + t + "',"
        + "'Name':'={DiscoveredType}_{ShortAddress}','ShortAddress':'={ShortAddress}','UniqueId':'={UniqueId}',"
        + "'IdentifyingValues':[{'Name':'UniqueId','Value':'={UniqueId}'}]}]}"));
    network(m, "DALI", "Library.DALI.Dali", "Library.DALI.DaliDiscoverExtension", List.of("ShortAddress", "DiscoveredType", "UniqueId"), daliRecipes)
      .device("DiscoveredType", "ControlGear", "ShortAddress", 0, "UniqueId", "4D2A000100000001")
      .device("DiscoveredType", "DT8_CCT", "ShortAddress", 1, "UniqueId", "4D2A000100000002")
      .device("DiscoveredType", "DT8_RGBW", "ShortAddress", 2, "UniqueId", "4D2A000100000003")
      .device("DiscoveredType", "InputDevice", "ShortAddress", 3, "UniqueId", "4D2A000100000004");

    JSONArray bacnetRecipes = new JSONArray().put(new JSONObject("{'DiscoveredType':'Device','Actions':[{'ActionName':'AddDevice',"
      + "'Type':'Library.BACnet.Device','Name':'={DEVICENAME}','deviceId':'={DEVICEID}','address':'={ADDRESS}',"
      + "'IdentifyingValues':[{'Name':'deviceId','Value':'={DEVICEID}'}]}]}"));
    network(m, "BACnet", "Library.BACnet.Bacnet", "Library.BACnet.BacnetDiscoverExtension", List.of("DEVICEID", "DEVICENAME", "ADDRESS"), bacnetRecipes)
      .device("DiscoveredType", "Device", "DEVICEID", 1001, "DEVICENAME", "Boiler", "ADDRESS", "1:21")
      .device("DiscoveredType", "Device", "DEVICEID", 1002, "DEVICENAME", "Chiller", "ADDRESS", "1:22");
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

  private static Bus network(ControllerModel m, String name, String schema, String extSchema, List<String> columns, JSONArray recipes)
  {
    ModelComponent network = m.component("Root/Networks").add(name, schema, "status", 8);
    Bus bus = new Bus(network, network.add("DiscoverExtension", extSchema, "progress", 100.0), columns, recipes);
    m.buses.put(network.path(), bus);
    return bus;
  }
}
