// Stand-in for the Niagara host API (javax.baja.sys): plain, single-VM, called members only.
package javax.baja.sys;

import com.tridium.sys.ClassScan;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Type registry, the running station and its services. */
public final class Sys
{
  private Sys() {}

  /**
   * The type of a class. Module: "nE2Link" under com.prirara.nE2Link, "baja" for the core
   * javax.baja packages, else the package segment after javax.baja / com.tridium. Type name: the
   * simple class name without its leading 'B'.
   */
  public static Type loadType(Class<?> cls)
  {
    Type t = BY_CLASS.get(cls);
    if (t != null) return t;
    String name = cls.getSimpleName();
    if (name.length() > 1 && name.charAt(0) == 'B' && Character.isUpperCase(name.charAt(1))) name = name.substring(1);
    t = new Type(cls, new TypeSpec(moduleOf(cls.getPackageName()), name));
    Type prev = BY_CLASS.putIfAbsent(cls, t);
    if (prev != null) return prev;
    BY_SPEC.putIfAbsent(t.toString(), t);
    return t;
  }

  private static String moduleOf(String pkg)
  {
    if (pkg.startsWith("com.prirara.nE2Link")) return "nE2Link";
    String[] p = pkg.split("\\.");
    if (pkg.startsWith("javax.baja.") && p.length > 2) return BAJA.contains(p[2]) ? "baja" : p[2];
    if (pkg.startsWith("com.tridium.") && p.length > 2) return p[2];
    return p[0];
  }

  /** A type by "module:Name"; classes on the classpath are scanned to load it. Null if unknown. */
  public static Type getType(String spec)
  {
    Type t = BY_SPEC.get(spec);
    if (t != null) return t;
    String name = spec.substring(spec.indexOf(':') + 1);
    for (String cn : scanned())
    {
      String simple = cn.substring(Math.max(cn.lastIndexOf('.'), cn.lastIndexOf('$')) + 1);
      if (!simple.equals("B" + name) && !simple.equals(name)) continue;
      try
      {
        t = loadType(Class.forName(cn, true, Sys.class.getClassLoader()));
        if (t.toString().equals(spec)) return t;
      }
      catch (Throwable ignore)
      {
        // not loadable here
      }
    }
    return null;
  }

  private static synchronized List<String> scanned()
  {
    if (scan == null)
    {
      scan = new ArrayList<>();
      for (String p : new String[] {"com/prirara", "javax/baja", "com/tridium"}) scan.addAll(ClassScan.names(p));
    }
    return scan;
  }

  /** A class of a module; all modules share the classpath here. */
  public static Class<?> loadClass(String module, String className)
  {
    // In this stub the module name only appears in the error message. Niagara loads the class
    // through that module's own class loader.
    try { return Class.forName(className, true, Sys.class.getClassLoader()); }
    catch (ClassNotFoundException e) { throw new IllegalStateException(module + ": " + className, e); }
  }

  /**
   * Any name gives a module here, made on first request. Niagara throws ModuleNotFoundException
   * for a module that is not installed.
   */
  public static BModule getModule(String name) { return MODULES.computeIfAbsent(name, BModule::new); }

  public static BModule getModuleForClass(Class<?> cls) { return getModule(moduleOf(cls.getPackageName())); }

  /** The started station, or null. */
  public static BStation getStation() { return station; }

  /** There is only the station VM. */
  public static boolean isStation() { return true; }

  /** First component of the type under the station's "Services", else anywhere in the station. */
  public static BComponent getService(Type type)
  {
    BStation s = station;
    if (s == null) throw new ServiceNotFoundException(type + " (no station)");
    BComponent[] found = new BComponent[1];
    BValue services = s.get("Services");
    for (BComplex root : new BComplex[] {services instanceof BComplex ? (BComplex) services : s, s})
    {
      root.each(c -> { if (found[0] == null && c.getType().is(type)) found[0] = c; });
      if (found[0] != null) return found[0];
    }
    throw new ServiceNotFoundException(type.toString());
  }

  static volatile BStation station;
  private static List<String> scan;
  private static final List<String> BAJA = Arrays.asList("sys", "status", "util", "naming", "job", "space", "agent",
    "tag", "data", "collection", "nre", "rpc", "security");
  private static final Map<Class<?>, Type> BY_CLASS = new ConcurrentHashMap<>();
  private static final Map<String, Type> BY_SPEC = new ConcurrentHashMap<>();
  private static final Map<String, BModule> MODULES = new ConcurrentHashMap<>();
}
