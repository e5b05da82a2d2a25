// Stand-in for the nano (nE2) controller device: its data model (libraries, schemas, component tree,
// users, files, trend records). Plain Java; the protocol side is NanoController.
package nanocontroller;

import com.prirara.serialization.*;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;

public final class ControllerModel
{
  private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");  // seconds even when 0
  /** An action handler: runs on the component, returns the Invoke result (usually null). */
  public interface Action { Object run(ModelComponent c, Object arg); }

  public enum Kind { BOOL, DOUBLE, STRING, RANGE, ENUMERATED, CHOICE, VOID, ACTION }

  /** A named dynamic choice range (sent as 0xCC). */
  public static final class Range
  {
    public final String id;
    public final double[] keys;
    public final String[] tags;
    Range(String id, double[] keys, String[] tags) { this.id = id; this.keys = keys; this.tags = tags; }
    boolean hasKey(double k) { return Arrays.stream(keys).anyMatch(x -> x == k); }
  }

  /** A slot schema; id = index in its component schema. */
  public static final class Slot
  {
    public final int id;
    public final String name, type;
    public final List<String> attrs;
    public final Kind kind;

    Slot(int id, String spec)
    {
      String[] p = spec.trim().split("\\s+", 3);
      this.id = id;
      name = p[0];
      type = p[1];
      attrs = p.length > 2 ? List.of(p[2].split("\\|")) : List.of();
      kind = has("action") ? Kind.ACTION : has("range") ? Kind.RANGE : has("enumerated") ? Kind.ENUMERATED
           : has("dynamicchoice") ? Kind.CHOICE : type.equals("bool") ? Kind.BOOL : type.equals("double") ? Kind.DOUBLE
           : type.equals("string") ? Kind.STRING : Kind.VOID;
    }

    /** Attribute value ("" when present without value), or null when absent. */
    public String attr(String n)
    {
      for( String a : attrs )
      {
        int eq = a.indexOf('=');
        if( (eq < 0 ? a : a.substring(0, eq)).equals(n) ) return eq < 0 ? "" : a.substring(eq + 1);
      }
      return null;
    }
    public boolean has(String n) { return attr(n) != null; }

    /** Name of the 0xCC range used ("$:Modes" -> "Modes"), or null. */
    public String rangeId()
    {
      String e = attr("enumerated");
      return e == null ? null : e.startsWith("$:") ? e.substring(2) : e;
    }

    /** Keys of the "range" attribute ("0=Off,1=Auto,2=On"). */
    int[] rangeKeys()
    {
      return Arrays.stream(attr("range").split(",")).mapToInt(s -> Integer.parseInt(s.split("=")[0].trim())).toArray();
    }

    int initialFlags()
    {
      String ro = attr("readonly");
      return (ro != null && !ro.equals("false") ? 1 : 0) | ("nowhere".equals(attr("visibility")) ? 2 : 0);
    }
  }

  public static final class Schema
  {
    public final Library library;
    public final String name, base;
    public final int typeId, membership;  // membership -1 = not sent
    public final List<String> attrs = new ArrayList<>(), interfaces = new ArrayList<>();
    public final List<Slot> slots = new ArrayList<>();
    final Map<String, Action> actions = new HashMap<>();
    final Map<String, Object> defaults = new HashMap<>();  // slot name -> default, where not its kind's

    Schema(Library library, String name, String base, int typeId, int membership, String... slotSpecs)
    {
      this.library = library; this.name = name; this.base = base; this.typeId = typeId; this.membership = membership;
      for( String s : slotSpecs ) slots.add(new Slot(slots.size(), s));
    }
    public Schema attrs(String... a) { attrs.addAll(List.of(a)); return this; }
    public Schema interfaces(String... i) { interfaces.addAll(List.of(i)); return this; }
    /** Appends slots (before any component of the schema is made). */
    public Schema slots(String... specs) { for( String s : specs ) slots.add(new Slot(slots.size(), s)); return this; }
    public Schema action(String slot, Action a) { slot(slot); actions.put(slot, a); return this; }
    /** A slot's default other than its kind's (before any component of the schema is made). */
    public Schema defaultValue(String slot, Object v) { slot(slot); defaults.put(slot, v); return this; }
    public Slot slot(String n)
    {
      for( Slot s : slots ) if( s.name.equals(n) ) return s;
      throw new IllegalArgumentException("no slot " + n + " in " + name);
    }
    public boolean isExtension() { return base.equals("Framework.SDK.Extension"); }
  }

  public final class Library
  {
    public final int id;
    public final String name, version;
    public final List<Schema> schemas = new ArrayList<>();
    Library(int id, String name, String version) { this.id = id; this.name = name; this.version = version; }

    /** Adds a schema; typeIds are unique over all libraries; slot spec "name type attr|attr=v|...". */
    public Schema schema(String name, String base, int membership, String... slotSpecs)
    {
      Schema s = new Schema(this, name, base, ControllerModel.this.schemas.size(), membership, slotSpecs);
      schemas.add(s);
      ControllerModel.this.schemas.put(name, s);
      return s;
    }
  }

  // device info
  public String modelName = "nE2-stub", osVersion = "1.8.0.10000", activity = "Ready";
  public double serialNumber = 12345678.0;
  public String assemblyInfo = "Version=1.0.0.0";

  final List<Library> libraries = new ArrayList<>();
  final Map<String, Schema> schemas = new HashMap<>();
  final Map<String, Range> ranges = new HashMap<>();
  final Map<Integer, ModelComponent> byGid = new LinkedHashMap<>();
  private final Map<String, String> users = new HashMap<>();
  private final Map<String, byte[]> files = new HashMap<>();
  private final Map<String, List<Long>> trends = new HashMap<>();
  ModelComponent root;
  private int nextGid = 1;
  long tick;  // change counter; a component's stamp is the tick of its last change
  final List<Integer> structure = new ArrayList<>();  // tree changes in order: +gid added, -gid removed
  private long simSteps;
  public final Map<String, Bus> buses = new LinkedHashMap<>();  // field buses by network path, see Bus

  public Library library(int id, String name, String version)
  {
    Library l = new Library(id, name, version);
    libraries.add(l);
    return l;
  }
  public List<Library> libraries() { return libraries; }
  public Schema schema(String name)
  {
    Schema s = schemas.get(name);
    if( s == null ) throw new IllegalArgumentException("no schema " + name);
    return s;
  }
  public void range(String id, double[] keys, String... tags) { ranges.put(id, new Range(id, keys, tags)); }
  public Range range(String id) { return ranges.get(id); }

  public synchronized ModelComponent root(String name, String schema)
  {
    if( root != null ) throw new IllegalStateException("root exists");
    return root = newComponent(null, name, schema);
  }

  synchronized ModelComponent newComponent(ModelComponent parent, String name, String schema)
  {
    int gid = nextGid++;
    ModelComponent c = new ModelComponent(this, gid, parent, name, schema(schema), 0x00E2_0000_0000_0000L + gid);
    byGid.put(gid, c);
    c.stamp = ++tick;
    return c;
  }

  /** Components in tree order (parents before children). */
  public synchronized List<ModelComponent> components()
  {
    List<ModelComponent> out = new ArrayList<>();
    if( root != null ) root.collect(out);
    return out;
  }
  public synchronized ModelComponent component(int gid) { return byGid.get(gid); }

  /** "Root/Applications/Office/AHU1/Temperature" -> component, or null. */
  public synchronized ModelComponent component(String path)
  {
    String[] p = path.split("/");
    ModelComponent c = root != null && root.name.equals(p[0]) ? root : null;
    for( int i = 1; c != null && i < p.length; i++ ) c = c.child(p[i]);
    return c;
  }
  private ModelComponent need(String path)
  {
    ModelComponent c = component(path);
    if( c == null ) throw new IllegalArgumentException("no component " + path);
    return c;
  }
  /** The first component of a schema, or null. */
  public synchronized ModelComponent first(String schema)
  {
    for( ModelComponent c : components() ) if( c.schema.name.equals(schema) ) return c;
    return null;
  }

  // device-side access (not limited by readonly)
  public void setValue(String path, String slot, Object value) { need(path).set(slot, value); }
  public Object getValue(String path, String slot) { return need(path).get(slot); }
  public void setSlotFlags(String path, String slot, int nanoFlags) { need(path).setFlags(slot, nanoFlags); }
  public int getSlotFlags(String path, String slot) { return need(path).flags(slot); }

  public synchronized void setPassword(String user, String password) { users.put(user, password); }
  public synchronized boolean checkLogin(String user, String password)
  {
    return user != null && password != null && password.equals(users.get(user));
  }

  public synchronized void putFile(String path, byte[] content) { files.put(path, content.clone()); }
  public synchronized byte[] readFile(String path) { byte[] b = files.get(path); return b == null ? null : b.clone(); }

  /** Where CreateBackup writes the backup, and how long a backup takes (ms). */
  public static final String BACKUP_FILE = "Backups/backup.nbk";
  public volatile long backupMillis = 7000;
  /** How long the controller boots after a restore (ms), see Restore. */
  public volatile long rebootMillis = 10000;

  /**
   * CreateBackup of the Backups component: "action" goes to 1 (running); after backupMillis the
   * backup of the model is written to BACKUP_FILE and "action" goes back to 0. Refused while one runs.
   * The file: FormCodec bytes of a form 0x42 with data [deviceName, model, osVersion, Long createdMillis]
   * and elements = the 0x49 instance forms of the tree (parents first).
   */
  synchronized Object createBackup(ModelComponent backups)
  {
    if( ((Number) backups.get("action")).intValue() == 1 ) throw new IllegalArgumentException("a backup is running");
    backups.set("action", 1);
    Thread t = new Thread(() -> {
      // The backup finishes after a fixed backupMillis of sleep, whatever the size of the tree. It
      // only ever sets action to 1 and back to 0, so the Failed, Aborted and NoSpace states of its
      // range never appear here, as they can on a device.
      try { Thread.sleep(backupMillis); } catch( InterruptedException e ) { return; }
      synchronized( this )
      {
        SerializableForm backup = new SerializableForm(DataMarker.of(0x42),
          new Object[]{ deviceName(), modelName, osVersion, System.currentTimeMillis() }, new SerializableCollection());
        for( ModelComponent c : components() ) backup.elements.Add(NanoController.instanceForm(c));
        putFile(BACKUP_FILE, FormCodec.encode(backup));
        backups.set("action", 0);
      }
    }, "nano-backup");
    t.setDaemon(true);
    t.start();
    return null;
  }

  public synchronized void addTrendRecords(String guid, long... stamps)
  {
    List<Long> l = trends.computeIfAbsent(guid, g -> new ArrayList<>());
    for( long s : stamps ) l.add(s);
  }
  public synchronized List<Long> trendRecords(String guid) { return new ArrayList<>(trends.getOrDefault(guid, List.of())); }
  /** Removes records older than stampMillis (-1 = all); returns the count, or -1 for an unknown guid. */
  public synchronized int removeTrendRecords(String guid, long stampMillis)
  {
    List<Long> l = trends.get(guid);
    if( l == null ) return -1;
    int n = l.size();
    l.removeIf(s -> stampMillis == -1 || s < stampMillis);
    return n - l.size();
  }

  public synchronized String deviceName()
  {
    ModelComponent p = first("Framework.Core.Platform");
    return p == null ? "nano" : String.valueOf(p.get("deviceName"));
  }
  public synchronized int deviceStatus()
  {
    ModelComponent s = first("Framework.Core.System");
    return s == null ? 4 : ((Number) s.get("deviceStatus")).intValue();
  }

  /** One simulation step (the controller calls it every second). */
  public synchronized void simulate()
  {
    ModelComponent p = first("Framework.Core.Schema.PlatformPerformance");
    // Uptime grows by exactly one per call rather than by the time that has passed, so it advances
    // only as fast as simulate is called.
    if( p != null ) p.set("uptime", (Double) p.get("uptime") + 1);
    computeSystem();
    ModelComponent t = component("Root/Applications/Office/AHU1/Temperature");
    // The temperature follows a sine curve over the step count instead of a measured input: 21 ±
    // 1.5, rounded to two decimals. The first step gives sin(1/30) ≈ 0.0333, so 21 + 0.05 = 21.05.
    if( t != null ) t.set("out", Math.round((21 + 1.5 * Math.sin(++simSteps / 30.0)) * 100) / 100.0);
    for( Bus b : buses.values() ) b.step();
  }

  /** Time now; CPU load, free memory and available data points from the tree. */
  synchronized void computeSystem()
  {
    int size = components().size();
    ModelComponent p = first("Framework.Core.Schema.PlatformPerformance");
    if( p != null )
    {
      // CPU usage and free memory are computed from the number of components, not measured. With
      // 20 components: 5 + 20 × 0.5 = 15 % CPU, and 8388608 − 40000 × 20 = 7588608 B free.
      p.set("cpuUsage", 5 + size * 0.5);
      p.set("availableFrameworkMemory", 8388608.0 - 40000.0 * size);
    }
    ModelComponent time = first("Framework.Core.Schema.PlatformTime");
    if( time != null ) time.set("currentTime", LocalDateTime.now().format(TIME));
    ModelComponent license = first("Framework.Core.Schema.License");
    if( license != null )
    {
      long used = components().stream().filter(c -> c.schema.interfaces.contains("Library.Core.IDataPoint")).count();
      license.set("availableDataPoints", (Double) license.get("dataPoints") - used);
    }
  }

  /** For the manager views: Local IO, a Modbus network, BACnet and Modbus point extensions, a BACnet trend log, the trends, tagging and web services. */
  private static void managerViews(ControllerModel m)
  {
    final String cmp = "Framework.SDK.Component", ext = "Framework.SDK.Extension";
    final String status = "status double readonly|range=0=OK,1=Fault,2=Offline", enabled = "enabled bool";
    Library io = m.library(5, "Library.IO", "1.0.0.0"), modbus = m.library(6, "Library.Modbus", "1.0.0.0");
    io.schema("Library.IO.Device", cmp, -1);
    io.schema("Library.IO.DigitalInput", cmp, -1, "out bool readonly", "units string visibility=nowhere", status, "address double", enabled);
    io.schema("Library.IO.AnalogOutput", cmp, -1, "out double", "units string readonly", status, "address double", enabled);
    modbus.schema("Library.Modbus.Modbus", cmp, -1);
    modbus.schema("Library.Modbus.Device", cmp, -1, status, "address double", enabled);
    modbus.schema("Library.Modbus.ModbusPoint", ext, -1, "expose bool", "address double");
    Library bacnet = m.libraries().stream().filter(l -> l.name.equals("Library.BACnet")).findFirst().get();
    bacnet.schema("Library.BACnet.BacnetPoint", ext, -1, "expose bool", "objectId double");
    bacnet.schema("Library.BACnet.BacnetTrendLog", ext, -1, "expose bool", "objectId double");
    m.library(7, "Library.Tagging", "1.0.0.0").schema("Library.Tagging.TaggingService", "Framework.Core.SystemService", 2);

    ModelComponent localIo = m.component("Root/Networks").add("LocalIO", "Library.IO.Device");
    localIo.add("DI1", "Library.IO.DigitalInput", "address", 1.0, "enabled", true);
    localIo.add("AO1", "Library.IO.AnalogOutput", "out", 5.0, "units", "V", "address", 1.0, "enabled", true);
    m.component("Root/Networks").add("Modbus", "Library.Modbus.Modbus").add("Network", "Library.Core.Network", "enabled", true)
     .add("Meter1", "Library.Modbus.Device", "address", 1.0, "enabled", true);
    ModelComponent office = m.component("Root/Applications/Office");
    ModelComponent outside = office.add("OutsideTemperature", "Library.Core.AnalogDataPoint", "out", 8.5,
                                        "description", "Outside air temperature", "enabled", true);
    outside.add("BacnetPoint", "Library.BACnet.BacnetPoint", "expose", true, "objectId", 3.0);
    outside.add("ModbusPoint", "Library.Modbus.ModbusPoint", "address", 40001.0);
    m.component("Root/Applications/Office/AHU1/Temperature").add("BacnetTrend", "Library.BACnet.BacnetTrendLog", "expose", true, "objectId", 83886081.0);
    office.add("Setpoints", "Library.Core.Parameter", "out", 21.0).add("ConfigurationData", "Library.Core.ConfigurationDataExtension");
    m.component("Root/Services").add("Trends", "Library.Trends.Trends", "Enabled", true);
    m.component("Root/Services").add("Tagging", "Library.Tagging.TaggingService");
    // the web service (its view, the Web Tags Manager, orders the web pages) and the web order of the office's children
    m.library(8, "Library.Web", "1.0.0.0").schema("Library.Web.WebService", "Framework.Core.SystemService", 2);
    m.component("Root/Services").add("Web", "Library.Web.WebService");
    String[] webOrder = { "AHU1", "Floor1", "OutsideTemperature" };
    for( int i = 0; i < webOrder.length; i++ ) m.component("Root/Applications/Office/" + webOrder[i]).setTag("web", "order", 0, "number", (double) i);
  }

  public static ControllerModel standard()
  {
    ControllerModel m = new ControllerModel();
    final String cmp = "Framework.SDK.Component", sys = "Framework.Core.SystemService", ext = "Framework.SDK.Extension";
    final String desc = "description string nullable=true", setDesc = "SetDescription void action=string";
    final Action setDescription = (c, a) -> { c.set("description", a); return null; };
    m.range("Modes", new double[]{1, 2, 3}, "Comfort", "Economy", "Protection");
    m.range("Presets", new double[0]);  // none defined yet

    Library fw = m.library(0, "Framework.Core", "1.8.0.10000");
    fw.schema("Framework.Core.Container", cmp, -1);
    fw.schema("Framework.Core.ApplicationContainer", "Framework.Core.Container", 0);
    fw.schema("Framework.Core.NetworkContainer", "Framework.Core.Container", 1);
    fw.schema("Framework.Core.SpecializedContainer", "Framework.Core.Container", 2);
    fw.schema("Framework.Core.User", cmp, 3, "FullName string nullable=true", "Enabled bool", "ChangePassword void action=string")
      .action("ChangePassword", (c, a) -> {
        if( ((String) a).isEmpty() ) throw new IllegalArgumentException("a password must not be empty");
        m.setPassword(c.name, (String) a);
        return null;
      });
    fw.schema("Framework.Core.LogService", sys, 2, "Enabled bool", "Level double range=0=Error,1=Warning,2=Info,3=Debug",
              "Entries double readonly", "Clear void action=void")
      .action("Clear", (c, a) -> { c.set("Entries", 0.0); return null; });
    fw.schema("Framework.Core.System", sys, 3, "deviceStatus double readonly|range=0=Off,1=Booting,2=Loading,3=Starting,4=Running,5=Error");
    String[] platformSlots = { "deviceName string", "analogOutputs", "digitalOutputs", "triacOutputs", "universalInputs", "digitalInputs",
                          "SSROutputs", "serialPorts", "ethernetInterfaces", "daliPorts", "mbusPorts" };
    for( int i = 1; i < platformSlots.length; i++ ) platformSlots[i] += " string readonly";  // I/O and interface counts, "n (which)"
    fw.schema("Framework.Core.Platform", sys, 3, platformSlots);
    fw.schema("Framework.Core.Schema.PlatformPerformance", cmp, 3, "uptime double readonly|precision=0|unit=s",
              "cpuUsage double readonly|unit=%", "availableFrameworkMemory double readonly|unit=B",
              "lowMemoryThreshold double readonly|unit=B", "noMemoryThreshold double readonly|unit=B");
    fw.schema("Framework.Core.Schema.PlatformTime", cmp, 3, "currentTime string readonly");
    fw.schema("Framework.Core.Schema.License", cmp, 3, "dataPoints double readonly", "availableDataPoints double readonly");
    fw.schema("Framework.Core.SystemServices.BackupService", sys, 2,
              "action double readonly|range=0=Idle,1=Running,2=Failed,3=Aborted,4=NoSpace", "CreateBackup void action=void")
      .action("CreateBackup", (c, a) -> m.createBackup(c));
    fw.schema("Framework.ConfigurationData.ConfigurationDataService", sys, 2,
              "SaveConfigurationData void action=void", "LoadConfigurationData void action=void")
      .action("SaveConfigurationData", (c, a) -> Restore.save(m))
      .action("LoadConfigurationData", (c, a) -> Restore.load(m))
      .slots("ClearConfigurationData void action=void")  // the saved configuration data become empty
      .action("ClearConfigurationData", (c, a) -> { m.putFile(Restore.CONFIGURATION_FILE, FormCodec.encode(new SerializableForm(DataMarker.of(0x43), new Object[0], new SerializableCollection()))); return null; });

    Library core = m.library(1, "Library.Core", "1.0.0.0");
    core.schema("Library.Core.Application", cmp, 0, desc).attrs("help=https://help.example.org/nano/Library.Core.Application.html");
    core.schema("Library.Core.Equipment", cmp, 0, desc, "reference void");
    core.schema("Library.Core.Folder", cmp, 0, desc);
    core.schema("Library.Core.Interfaces", cmp, 3);
    core.schema("Library.Core.AnalogDataPoint", cmp, 0,
                "out double readonly|precision=2|unit=°C|visibility=everywhere",
                "Setpoint double nullable=true|confirmrequired|precision=1|unit=°C", desc, "OutOfService bool",
                "Reset void action=void", "SetOut void action=double|confirmrequired=Write this value to the output?", setDesc)
      .interfaces("Library.Core.IDataPoint")
      .action("Reset", (c, a) -> { c.set("out", 0.0); return null; })
      .action("SetOut", (c, a) -> { c.set("out", a); return null; })
      .action("SetDescription", setDescription);
    core.schema("Library.Core.BinaryDataPoint", cmp, 0, "out bool readonly|visibility=everywhere", "Command bool nullable=true",
                desc, "Toggle void action=void", "SetOut void action=bool", setDesc)
      .interfaces("Library.Core.IDataPoint")
      .action("Toggle", (c, a) -> { boolean v = !(Boolean) c.get("out"); c.set("out", v); return v; })
      .action("SetOut", (c, a) -> { c.set("out", a); return null; })
      .action("SetDescription", setDescription);
    core.schema("Library.Core.MultistateDataPoint", cmp, 0, "out double range=0=Off,1=Auto,2=On",
                "OperatingMode double enumerated=$:Modes|nullable=true", "Choice double dynamicchoice", desc,
                "Diagnostics string readonly|visibility=nowhere", "SelectMode void action=double|enumerated=$:Modes",
                "Reset void action=void", setDesc, "Preset double enumerated=$:Presets|nullable=true")
      .interfaces("Library.Core.IDataPoint")
      .action("SelectMode", (c, a) -> { c.set("OperatingMode", a); return null; })
      .action("Reset", (c, a) -> { c.set("out", 0); return null; })
      .action("SetDescription", setDescription);
    core.schema("Library.Core.Network", cmp, 1, "enabled bool", desc);
    core.schema("Library.Core.DeviceFolder", cmp, 1, desc);
    core.schema("Library.Core.PointFolder", cmp, 1, desc);
    core.schema("Library.Core.Ethernet", cmp, 3, "IPAddress string", "DHCPEnabled bool", "mACAddress string readonly")
      .interfaces("Library.Core.INetworkInterface", Restore.CONFIGURATION_DATA);
    core.schema("Library.Core.DNS", cmp, 3, "ObtainDNSServerAddressAutomatically bool", "DNSServer1 string", "DNSServer2 string")
      .interfaces("Library.Core.INetworkInterface", Restore.CONFIGURATION_DATA);
    // the iFnet interface: its port (the link's) and the HTTP port; a new port takes effect after a restart
    Schema ifnet = core.schema("Library.Core.IFnet", cmp, 3, "port double readonly|precision=0", "httpPort double readonly|precision=0",
                               "SetIfnetPort void action=double", "SetHTTPPort void action=double");
    for( String[] p : new String[][]{ { "SetIfnetPort", "port", "httpPort", "HTTP" }, { "SetHTTPPort", "httpPort", "port", "iFnet" } } )
      ifnet.action(p[0], (c, a) -> {
        double port = (Double) a;
        if( port < 1 || port > 65535 || port != Math.rint(port) ) throw new IllegalArgumentException("no port: " + a);
        if( port == (Double) c.get(p[2]) ) throw new IllegalArgumentException("port " + (int) port + " is the " + p[3] + " port");
        c.set(p[1], port);
        return null;
      });

    Library tr = m.library(2, "Library.Trends", "1.0.0.0");
    tr.schema("Library.Trends.Trends", cmp, 2, "Enabled bool");
    // a trend samples on change by its deadband (mode 0) or every samplingInterval seconds (mode 1); the modes' tags carry their
    // number, which the Trends manager reads; its BACnet trend log: see managerViews
    tr.schema("Library.Trends.Trend", ext, -1, "trendName string", "guid string readonly", "trendStatus double readonly|range=0=Stopped,1=Running,2=Full",
              "enabled bool", "samplingMode double range=0=Mode0_ChangeOfValue,1=Mode1_Interval", "stopWhenFull bool",
              "samplingInterval double precision=0|unit=s", "deadband double precision=2");
    // for the manager views: data points' enabled and autotagging slots, a component with configuration data
    for( String t : new String[]{ "AnalogDataPoint", "BinaryDataPoint", "MultistateDataPoint", "Application", "Equipment" } )
      m.schema("Library.Core." + t).slots(t.endsWith("Point") ? new String[]{ "enabled bool", "ne2AutoTagging bool" } : new String[]{ "ne2AutoTagging bool" });
    core.schema("Library.Core.Parameter", cmp, 0, "out double", desc).interfaces(Restore.CONFIGURATION_DATA);
    core.schema("Library.Core.ConfigurationDataExtension", ext, -1, "saved bool readonly");

    ModelComponent root = m.root("Root", "Framework.Core.Container");
    ModelComponent office = root.add("Applications", "Framework.Core.ApplicationContainer")
                                .add("Office", "Library.Core.Application", "description", null);
    ModelComponent ahu = office.add("AHU1", "Library.Core.Equipment", "description", "Air handling unit 1");
    String g1 = "6f1c2a40-0000-4000-8000-000000000001";
    ModelComponent temp = ahu.add("Temperature", "Library.Core.AnalogDataPoint", "out", 21.5, "Setpoint", 21.0,
                                  "description", "Supply air temperature");
    temp.add("Trend", "Library.Trends.Trend", "trendName", "TemperatureTrend", "guid", g1, "trendStatus", 1, "enabled", true,
             "samplingMode", 1, "stopWhenFull", false, "samplingInterval", 900.0, "deadband", 0.5);
    temp.setTag("hs", "temp", 1, "marker", null);  // auto
    temp.setTag("hs", "dis", 0, "string", "Supply air temperature");
    temp.setTag("hs", "maxVal", 2, "number", 35.0);  // read-only
    ahu.setTag("hs", "equip", 0, "marker", null);
    ahu.add("Fan", "Library.Core.BinaryDataPoint", "Command", null, "description", "Supply fan");
    ahu.add("Mode", "Library.Core.MultistateDataPoint", "out", 1, "OperatingMode", 1.0, "description", "Operating mode",
            "Diagnostics", "ok");
    office.add("Floor1", "Library.Core.Folder", "description", "First floor");
    root.add("Networks", "Framework.Core.NetworkContainer");
    root.add("Services", "Framework.Core.SpecializedContainer")
        .add("LogService", "Framework.Core.LogService", "Enabled", true, "Level", 2, "Entries", 12.0);
    m.component("Root/Services").add("Backups", "Framework.Core.SystemServices.BackupService");
    m.component("Root/Services").add("Configuration Data Service", "Framework.ConfigurationData.ConfigurationDataService");
    ModelComponent ifs = root.add("Interfaces", "Library.Core.Interfaces");
    ifs.add("Ethernet", "Library.Core.Ethernet", "IPAddress", "127.0.0.1", "DHCPEnabled", false, "mACAddress", "00:11:22:33:44:55");
    ifs.add("DNS", "Library.Core.DNS", "ObtainDNSServerAddressAutomatically", true, "DNSServer1", "8.8.8.8", "DNSServer2", "");
    ifs.add("iFnet", "Library.Core.IFnet", "port", 8800.0, "httpPort", 80.0);
    root.add("Users", "Framework.Core.Container").add("admin", "Framework.Core.User", "FullName", "Administrator", "Enabled", true);
    ModelComponent system = root.add("System", "Framework.Core.System", "deviceStatus", 4.0);
    ModelComponent platform = system.add("Platform", "Framework.Core.Platform", "deviceName", "nano-stub",
      "analogOutputs", "4 (0-10 V)", "digitalOutputs", "6 (relay)", "triacOutputs", "", "universalInputs", "8 (0-10 V, NTC, PT1000)",
      "digitalInputs", "4 (dry contact)", "SSROutputs", "2 (24 VAC)", "serialPorts", "1 (RS-485)", "ethernetInterfaces", "1",
      "daliPorts", "1 (DALI-2)", "mbusPorts", "");
    platform.add("Performance", "Framework.Core.Schema.PlatformPerformance", "uptime", 93784.0,
                 "lowMemoryThreshold", 1388608.0, "noMemoryThreshold", 388608.0);
    platform.add("Time", "Framework.Core.Schema.PlatformTime", "currentTime", LocalDateTime.now().format(TIME));
    system.add("License", "Framework.Core.Schema.License", "dataPoints", 500.0);

    m.setPassword("admin", "admin");
    long t0 = 1_700_000_000_000L, q = 900_000L;
    m.addTrendRecords(g1, t0, t0 + q, t0 + 2 * q, t0 + 3 * q, t0 + 4 * q);
    m.putFile("System/version.txt", "1.8.0.10000\n".getBytes(StandardCharsets.UTF_8));
    m.putFile("Logs/system.log", "boot\nready\n".getBytes(StandardCharsets.UTF_8));
    Bus.install(m);
    managerViews(m);
    m.computeSystem();
    return m;
  }
}
