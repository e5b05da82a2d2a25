// Stand-in for the nano (nE2) controller device: a TCP server on 127.0.0.1 answering from a ControllerModel.
// Over FormCodec frames, a Request [int id, String command, args...] gets a Response [id, int code, String
// message, results...] (codes below, commands in Session.dispatch); Login comes first.
package nanocontroller;

import com.prirara.nE2Link.datatypes.BUInt64;
import com.prirara.serialization.*;
import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import javax.baja.nre.util.Array;
import nanocontroller.ControllerModel.*;

public final class NanoController
{
  public static final int OK = 0, FAILED = 1, BAD_CREDENTIALS = 2, NOT_FOUND = 3, INVALID = 4;

  private final ControllerModel model;
  private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
  private ServerSocket server;
  private Thread simulation;

  public NanoController(ControllerModel model) { this.model = model; }

  public ControllerModel model() { return model; }

  /** Listens on 127.0.0.1:port (0 = a free port) and starts the simulation thread. */
  public synchronized void start(int port) throws IOException
  {
    if( server != null ) throw new IllegalStateException("already started");
    ServerSocket ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    server = ss;
    daemon("nano-accept", () -> {
      while( !ss.isClosed() )
      {
        try
        {
          Socket s = ss.accept();
          clients.add(s);
          daemon("nano-session-" + s.getPort(), new Session(s)::run);
        }
        catch( IOException e ) { /* closed */ }
      }
    });
    simulation = daemon("nano-simulation", () -> {
      try
      {
        while( true ) { Thread.sleep(1000); model.simulate(); }
      }
      catch( InterruptedException e ) { /* stopped */ }
    });
  }

  public synchronized int getPort() { return server == null ? -1 : server.getLocalPort(); }

  /** Closes the listener and all sessions, stops the simulation. */
  public synchronized void stop()
  {
    if( server == null ) return;
    try { server.close(); } catch( IOException ignore ) {}
    for( Socket s : clients ) try { s.close(); } catch( IOException ignore ) {}
    clients.clear();
    simulation.interrupt();
    server = null;
  }

  /** The restart after a restore: every connection drops, the device boots (see Restore.reboot). */
  private void reboot()
  {
    Restore.reboot(model);
    for( Socket s : clients ) try { s.close(); } catch( IOException ignore ) {}
  }

  private static Thread daemon(String name, Runnable r)
  {
    Thread t = new Thread(r, name);
    t.setDaemon(true);
    t.start();
    return t;
  }

  public static void main(String[] args) throws Exception
  {
    int port = 8800;
    for( int i = 0; i < args.length; i++ ) if( args[i].equals("--port") ) port = Integer.parseInt(args[++i]);
    NanoController c = new NanoController(ControllerModel.standard());
    c.start(port);
    System.out.println("nano controller stand-in listening on 127.0.0.1:" + c.getPort());
    Thread.currentThread().join();
  }

  // ---- one connection = one session

  private final class Session
  {
    final Socket socket;
    boolean loggedIn;
    boolean rebooting;  // after a restore: the answer goes out, then the controller restarts
    final Map<Integer, Long> subscribed = new LinkedHashMap<>();  // gid -> model tick at its last delivery
    int structureSeen;  // tree changes up to here are known to the session

    Session(Socket socket) { this.socket = socket; }

    void run()
    {
      try( Socket s = socket )
      {
        InputStream in = new BufferedInputStream(s.getInputStream());
        OutputStream out = new BufferedOutputStream(s.getOutputStream());
        while( true )
        {
          FormCodec.write(out, handle(FormCodec.read(in)));
          if( rebooting ) reboot();
        }
      }
      catch( IOException e ) { /* connection closed */ }
      finally { clients.remove(socket); }
    }

    SerializableForm handle(SerializableForm req)
    {
      Object[] d = req.data == null ? new Object[0] : req.data;
      int id = d.length > 0 && d[0] instanceof Integer ? (Integer) d[0] : -1;
      if( req.marker != DataMarker.Request || d.length < 2 || !(d[1] instanceof String) )
        return reply(id, INVALID, "not a request");
      String cmd = (String) d[1];
      Object[] a = Arrays.copyOfRange(d, 2, d.length);
      try
      {
        synchronized( model ) { return dispatch(id, cmd, a); }
      }
      catch( ClassCastException | IndexOutOfBoundsException | NullPointerException e )
      {
        return reply(id, INVALID, "invalid arguments for " + cmd);
      }
    }

    SerializableForm dispatch(int id, String cmd, Object[] a)
    {
      if( cmd.equals("Login") )
      {
        loggedIn = model.checkLogin((String) a[0], (String) a[1]);
        if( !loggedIn ) return reply(id, BAD_CREDENTIALS, "bad credentials");
        return reply(id, OK, "OK", model.deviceName(), model.modelName, model.serialNumber, model.osVersion);
      }
      if( !loggedIn ) return reply(id, FAILED, "not logged in");
      SerializableForm r = reply(id, OK, "OK");
      switch( cmd )
      {
        case "Logout":
          loggedIn = false;
          subscribed.clear();
          return r;
        case "GetStatus":
          return reply(id, OK, "OK", model.deviceStatus(), model.activity);
        case "GetLibraries":
          for( Library l : model.libraries() ) r.elements.Add(libraryForm(l));
          return r;
        case "GetTree":
          for( ModelComponent c : model.components() ) r.elements.Add(instanceForm(c));
          structureSeen = model.structure.size();
          return r;
        case "Subscribe":
        case "Unsubscribe":
          for( Object g : a ) if( model.component(u16(g)) == null ) return reply(id, NOT_FOUND, "no component " + u16(g));
          for( Object g : a )
          {
            if( cmd.equals("Subscribe") && subscribed.putIfAbsent(u16(g), model.tick) == null )
              r.elements.Add(pollForm(model.component(u16(g)), -1L));  // the current values come with the answer
            else subscribed.remove(u16(g));
          }
          return r;
        case "Poll":
          // tree changes first: an added component with its values, a removed one by its gid
          for( ; structureSeen < model.structure.size(); structureSeen++ )
          {
            int g = model.structure.get(structureSeen);
            ModelComponent c = model.component(Math.abs(g));
            if( g < 0 ) r.elements.Add(form(DataMarker.Removed, (short) -g));
            else if( c != null ) r.elements.Add(instanceForm(c));
          }
          subscribed.keySet().retainAll(model.byGid.keySet());
          for( Map.Entry<Integer, Long> e : subscribed.entrySet() )
          {
            ModelComponent c = model.component(e.getKey());
            if( c != null && c.stamp > e.getValue() ) r.elements.Add(pollForm(c, e.getValue()));
            e.setValue(model.tick);
          }
          return r;
        case "SetValue":
        case "Invoke":
        {
          ModelComponent c = model.component(u16(a[0]));
          int slotId = u16(a[1]);
          if( c == null || slotId >= c.schema.slots.size() ) return reply(id, NOT_FOUND, "no such component or slot");
          Slot s = c.schema.slots.get(slotId);
          Object arg = a.length > 2 ? a[2] : null;
          try
          {
            if( cmd.equals("SetValue") )
            {
              if( (c.flags[slotId] & 1) != 0 ) return reply(id, INVALID, s.name + " is read-only");
              c.set(s, arg);
              return r;
            }
            Action h = c.schema.actions.get(s.name);
            if( s.kind != Kind.ACTION || h == null ) return reply(id, INVALID, s.name + " is not an action");
            if( s.attr("action").equals("void") ) arg = null;
            else arg = c.check(s, arg, false);
            return reply(id, OK, "OK", h.run(c, arg));
          }
          catch( IllegalArgumentException | ClassCastException e ) { return reply(id, INVALID, String.valueOf(e.getMessage())); }
        }
        case "SetTags":
        {
          // adds or replaces tags by namespace and name; the controller keeps its own flags
          ModelComponent c = model.component(u16(a[0]));
          SerializableForm set = (SerializableForm) a[1];
          if( c == null ) return reply(id, NOT_FOUND, "no component " + u16(a[0]));
          if( set.marker != DataMarker.SetOfTags || ((BUInt64) set.data[0]).getLong() != c.persistentId ) return reply(id, INVALID, "not a set of tags of " + c.name);
          List<SerializableForm> tags = set.elements.toSerializableForms();
          for( SerializableForm t : tags )
          {
            ModelComponent.Tag old = c.tag((String) t.data[0], (String) t.data[1]);
            SerializableForm v = t.elements.First();
            if( v == null || !validTagValue((String) v.data[0], v.data[1]) ) return reply(id, INVALID, "bad value of tag " + t.data[1]);
            if( old != null && (old.flags & 2) != 0 && !(old.type.equals(v.data[0]) && Objects.equals(old.value, v.data[1])) )
              return reply(id, INVALID, "tag " + t.data[1] + " is read-only");
          }
          for( SerializableForm t : tags )
          {
            ModelComponent.Tag old = c.tag((String) t.data[0], (String) t.data[1]);
            SerializableForm v = t.elements.First();
            c.setTag((String) t.data[0], (String) t.data[1], old == null ? 0 : old.flags, (String) v.data[0], v.data[1]);
          }
          return r;
        }
        case "RestoreBackup":
        {
          // args: String backupName, Boolean configuration, byte[] backup file
          String refused = Restore.restore(model, (byte[]) a[2], (Boolean) a[1]);
          if( refused != null ) return reply(id, FAILED, refused);
          rebooting = true;
          return r;
        }
        case "ReadFile":
        {
          byte[] b = model.readFile((String) a[0]);
          return b == null ? reply(id, NOT_FOUND, "no file " + a[0]) : reply(id, OK, "OK", (Object) b);
        }
        case "RemoveTrendRecords":
        {
          int n = model.removeTrendRecords((String) a[0], (Long) a[1]);
          return n < 0 ? reply(id, NOT_FOUND, "no trend " + a[0]) : reply(id, OK, "OK", n);
        }
        case "CreateComponent":
        {
          // [parentGid, libraryId, typeId, name, Array "slot", value...] -> [gid]; the new component is a tree change
          ModelComponent parent = model.component(u16(a[0]));
          Schema schema = null;
          for( Schema x : model.schemas.values() ) if( x.library.id == (Byte) a[1] && x.typeId == u16(a[2]) ) schema = x;
          if( parent == null || schema == null ) return reply(id, NOT_FOUND, "no parent or type");
          Array<?> values = (Array<?>) a[4];
          Object[] pairs = new Object[values.size()];
          for( int i = 0; i < pairs.length; i++ ) pairs[i] = values.get(i);
          try { return reply(id, OK, "OK", (short) parent.add((String) a[3], schema.name, pairs).gid); }
          catch( IllegalArgumentException e ) { return reply(id, INVALID, e.getMessage()); }
        }
        case "MoveComponents":
        {
          // [destinationGid, gid...]: each goes, with its subtree, under the destination
          ModelComponent dest = model.component(u16(a[0]));
          List<ModelComponent> moved = new ArrayList<>();
          for( int i = 1; i < a.length; i++ ) moved.add(model.component(u16(a[i])));
          if( dest == null || moved.contains(null) ) return reply(id, NOT_FOUND, "no such component");
          for( ModelComponent c : moved )
          {
            for( ModelComponent p = dest; p != null; p = p.parent ) if( p == c ) return reply(id, INVALID, "cannot move " + c.name + " under itself");
            if( dest.child(c.name) != null ) return reply(id, INVALID, dest.name + " has a " + c.name);
          }
          for( ModelComponent c : moved ) c.moveTo(dest);
          return r;
        }
        case "DeleteComponents":
        {
          // [gid...]: each goes with its subtree; the root stays
          List<ModelComponent> gone = new ArrayList<>();
          for( Object g : a ) gone.add(model.component(u16(g)));
          if( gone.contains(null) ) return reply(id, NOT_FOUND, "no such component");
          if( gone.contains(model.root) ) return reply(id, INVALID, "the root cannot be deleted");
          for( ModelComponent c : gone ) if( model.component(c.gid) != null ) c.remove();
          return r;
        }
        case "ReorderComponents":
        {
          // [parentGid, gid...]: those children first, in that order; the others after them
          ModelComponent parent = model.component(u16(a[0]));
          if( parent == null ) return reply(id, NOT_FOUND, "no such component");
          List<ModelComponent> order = new ArrayList<>();
          for( int i = 1; i < a.length; i++ ) order.add(model.component(u16(a[i])));
          for( ModelComponent c : order ) if( c == null || c.parent != parent ) return reply(id, INVALID, "not a child of " + parent.name);
          parent.reorder(order);
          return r;
        }
        default:
          return reply(id, INVALID, "unknown command " + cmd);
      }
    }
  }

  private static int u16(Object o) { return o instanceof Short ? Short.toUnsignedInt((Short) o) : ((Number) o).intValue(); }

  // ---- forms

  private static SerializableForm form(DataMarker m, Object... data) { return new SerializableForm(m, data, new SerializableCollection()); }

  private static SerializableForm reply(int id, int code, String message, Object... results)
  {
    Object[] d = new Object[3 + results.length];
    d[0] = id; d[1] = code; d[2] = message;
    System.arraycopy(results, 0, d, 3, results.length);
    return form(DataMarker.Response, d);
  }

  private static Array<Object> array(Collection<?> items)
  {
    Array<Object> a = new Array<>();
    for( Object o : items ) a.add(o);
    return a;
  }

  static SerializableForm libraryForm(Library l)
  {
    SerializableForm f = form(DataMarker.Library, (byte) l.id, l.name, l.version);
    for( Schema s : l.schemas )
    {
      SerializableForm sf = s.membership < 0
        ? form(DataMarker.ComponentSchema, (byte) l.id, s.name, s.base, array(s.attrs), (short) s.typeId, array(s.interfaces))
        : form(DataMarker.ComponentSchema, (byte) l.id, s.name, s.base, array(s.attrs), (short) s.typeId, array(s.interfaces),
               (byte) s.membership);
      for( Slot slot : s.slots ) sf.elements.Add(form(DataMarker.SlotSchema, slot.name, slot.type, array(slot.attrs)));
      f.elements.Add(sf);
    }
    return f;
  }

  static SerializableForm instanceForm(ModelComponent c)
  {
    SerializableForm f = form(DataMarker.Instance, (short) c.gid, (short) (c.parent == null ? -1 : c.parent.gid), c.name,
                              (byte) c.schema.library.id, (short) c.schema.typeId, BUInt64.make(c.persistentId),
                              c.model.assemblyInfo);
    f.elements.Add(pollForm(c, -1));
    return f;
  }

  /** A 0x50 poll, with the 0xFE tags when they changed after the tick since. */
  static SerializableForm pollForm(ModelComponent c, long since)
  {
    SerializableForm f = pollForm(c);
    if( c.tagsStamp <= since ) return f;
    SerializableForm set = form(DataMarker.SetOfTags, BUInt64.make(c.persistentId));
    for( ModelComponent.Tag t : c.tags )
    {
      SerializableForm tag = form(DataMarker.Tag, t.namespace, t.name, t.flags);
      tag.elements.Add(form(DataMarker.TagValue, t.type, t.value));
      set.elements.Add(tag);
    }
    SerializableForm cud = form(DataMarker.CustomUserData, "Tags");
    cud.elements.Add(set);
    f.elements.Add(cud);
    return f;
  }

  private static boolean validTagValue(String type, Object v)
  {
    switch( type )
    {
      case "marker": return v == null;
      case "string": return v instanceof String;
      case "number": return v instanceof Double || v instanceof Integer;  // an Integer: a whole number the station gave as one
      case "boolean": return v instanceof Boolean;
      default: return false;
    }
  }

  /** 0x50: values and meta for all slots, plus the 0xCC ranges its enumerated slots use. */
  static SerializableForm pollForm(ModelComponent c)
  {
    SerializableForm f = form(DataMarker.Poll, (short) c.gid);
    SerializableForm meta = form(DataMarker.SlotsMeta);
    Map<String, Slot> ranges = new LinkedHashMap<>();
    for( Slot s : c.schema.slots )
    {
      meta.elements.Add(form(DataMarker.SlotMeta, (short) s.id, c.flags[s.id]));
      if( s.rangeId() != null ) ranges.putIfAbsent(s.rangeId(), s);
    }
    f.elements.Add(form(DataMarker.SlotsValues, c.values.clone()));
    f.elements.Add(meta);
    ranges.forEach((rid, owner) -> {
      Range r = c.model.range(rid);
      if( r == null ) return;
      List<Object> keys = new ArrayList<>();
      for( double k : r.keys ) keys.add(k);
      f.elements.Add(form(DataMarker.DynamicChoiceRange, rid, (short) owner.id, array(keys), array(List.of(r.tags))));
    });
    return f;
  }
}
