// Stand-in for the nano (nE2) controller device: restoring a backup file (as CreateBackup writes it) onto
// its model, the reboot that follows, and the configuration data its Configuration Data Service saves
// and loads.
package nanocontroller;

import com.prirara.serialization.*;
import java.io.IOException;
import java.util.*;
import nanocontroller.ControllerModel.Schema;

final class Restore
{
  /** Components of schemas with this interface hold the device's own configuration data (network settings). */
  static final String CONFIGURATION_DATA = "Framework.ConfigurationData.IConfigurationData";
  static final String CONFIGURATION_FILE = "ConfigurationData/configuration.ncd";
  /** Backups of older OS versions cannot be restored. */
  static final String MIN_VERSION = "1.7.0.0";

  private Restore() {}

  /**
   * Replaces the tree with the backup's (0x42: data [deviceName, model, osVersion, created], elements
   * the 0x49 instances, parents first). Without configuration the configuration data stay the
   * device's, which a backup of another OS version does not allow.
   * @return null, or the lexicon key of the refusal
   */
  static String restore(ControllerModel m, byte[] file, boolean configuration)
  {
    List<SerializableForm> instances;
    String version;
    boolean tooOld;
    try
    {
      SerializableForm backup = FormCodec.decode(file);
      if( backup.marker != DataMarker.of(0x42) ) return "RESTORE_FILE_TRANSFER_FAILED";
      version = (String) backup.data[2];
      tooOld = compare(version, MIN_VERSION) < 0;
      instances = backup.elements.toSerializableForms();
      for( SerializableForm f : instances ) schema(m, f);
    }
    catch( IOException | RuntimeException e ) { return "RESTORE_FILE_TRANSFER_FAILED"; }
    if( tooOld ) return "RESTORE_NOT_ALLOWED_MIN_VERSION";
    if( !version.equals(m.osVersion) && !configuration ) return "RESTORE_NOT_ALLOWED";

    Map<String, Object[]> kept = configuration ? Map.of() : configurationData(m);
    m.structure.add(-m.root.gid);
    m.byGid.clear();
    m.root = null;
    Map<Short, ModelComponent> byBackupGid = new HashMap<>();
    for( SerializableForm f : instances )
    {
      ModelComponent parent = byBackupGid.get((Short) f.data[1]);
      String name = (String) f.data[2], schema = schema(m, f).name;
      ModelComponent c = parent == null ? m.root(name, schema) : parent.add(name, schema);
      byBackupGid.put((Short) f.data[0], c);
      for( SerializableForm e : f.elements.First().elements.toSerializableForms() )
      {
        if( e.marker == DataMarker.SlotsValues ) System.arraycopy(e.data, 0, c.values, 0, c.values.length);
        else if( e.marker == DataMarker.SlotsMeta )
          for( SerializableForm meta : e.elements.toSerializableForms() ) c.flags[(Short) meta.data[0]] = (Integer) meta.data[1];
        else if( e.marker == DataMarker.CustomUserData )
          for( SerializableForm tag : e.elements.First().elements.toSerializableForms() )
          {
            SerializableForm v = tag.elements.First();
            c.setTag((String) tag.data[0], (String) tag.data[1], (Long) tag.data[2], (String) v.data[0], v.data[1]);
          }
      }
    }
    apply(m, kept);
    return null;
  }

  /** The restart after a restore: device status Booting (1) for rebootMillis, then Running (4). */
  static void reboot(ControllerModel m)
  {
    ModelComponent system = m.first("Framework.Core.System");
    system.set("deviceStatus", 1);
    Thread t = new Thread(() -> {
      try { Thread.sleep(m.rebootMillis); } catch( InterruptedException e ) { return; }
      system.set("deviceStatus", 4);
    }, "nano-reboot");
    t.setDaemon(true);
    t.start();
  }

  /** SaveConfigurationData: the configuration data, by component path, into CONFIGURATION_FILE. */
  static Object save(ControllerModel m)
  {
    SerializableForm f = new SerializableForm(DataMarker.of(0x43), new Object[0], new SerializableCollection());
    configurationData(m).forEach((path, values) -> {
      List<Object> d = new ArrayList<>(List.of(path));
      d.addAll(Arrays.asList(values));
      f.elements.Add(new SerializableForm(DataMarker.SlotsValues, d.toArray(), new SerializableCollection()));
    });
    m.putFile(CONFIGURATION_FILE, FormCodec.encode(f));
    return null;
  }

  /** LoadConfigurationData: the saved configuration data go back into the components of their paths. */
  static Object load(ControllerModel m)
  {
    byte[] file = m.readFile(CONFIGURATION_FILE);
    if( file == null ) throw new IllegalArgumentException("no configuration data saved");
    Map<String, Object[]> data = new LinkedHashMap<>();
    try
    {
      for( SerializableForm e : FormCodec.decode(file).elements.toSerializableForms() )
        data.put((String) e.data[0], Arrays.copyOfRange(e.data, 1, e.data.length));
    }
    catch( IOException e ) { throw new IllegalArgumentException(e.getMessage()); }
    apply(m, data);
    return null;
  }

  private static Map<String, Object[]> configurationData(ControllerModel m)
  {
    Map<String, Object[]> data = new LinkedHashMap<>();
    for( ModelComponent c : m.components() ) if( c.schema.interfaces.contains(CONFIGURATION_DATA) ) data.put(c.path(), c.values.clone());
    return data;
  }

  private static void apply(ControllerModel m, Map<String, Object[]> data)
  {
    data.forEach((path, values) -> {
      ModelComponent c = m.component(path);
      if( c == null || c.values.length != values.length ) return;
      System.arraycopy(values, 0, c.values, 0, values.length);
      c.changed();
    });
  }

  /** The schema of an instance form, by library id and type id. */
  private static Schema schema(ControllerModel m, SerializableForm instance)
  {
    int library = Byte.toUnsignedInt((Byte) instance.data[3]), type = Short.toUnsignedInt((Short) instance.data[4]);
    for( ControllerModel.Library l : m.libraries() )
      for( Schema s : l.schemas ) if( l.id == library && s.typeId == type ) return s;
    throw new IllegalArgumentException("no schema " + library + "/" + type);
  }

  private static int compare(String a, String b)
  {
    String[] x = a.split("\\."), y = b.split("\\.");
    for( int i = 0; i < Math.max(x.length, y.length); i++ )
    {
      int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
      if( d != 0 ) return d;
    }
    return 0;
  }
}
