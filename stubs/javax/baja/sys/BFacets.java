// Stand-in for the Niagara host API (javax.baja.sys): plain, single-VM, called members only.
package javax.baja.sys;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.baja.data.BIDataValue;

/** Immutable ordered name/value map describing a slot or value; values are BIDataValues. */
public final class BFacets extends BSimple implements Context
{
  public static final BFacets NULL = new BFacets(new LinkedHashMap<>());
  public static final BFacets DEFAULT = NULL;
  public static final Type TYPE = Sys.loadType(BFacets.class);

  public static BFacets make(String name, BIDataValue value) { return make(NULL, name, value); }

  public static BFacets make(String name, String value) { return make(NULL, name, BString.make(value)); }

  public static BFacets make(String n1, BIDataValue v1, String n2, BIDataValue v2) { return make(make(n1, v1), n2, v2); }

  public static BFacets make(String[] names, BIDataValue[] values)
  {
    Map<String, BObject> m = new LinkedHashMap<>();
    for (int i = 0; i < names.length; i++) m.put(names[i], (BObject) values[i]);
    return new BFacets(m);
  }

  public static BFacets make(BFacets f) { return f == null ? NULL : f; }

  /** Merge; keys of {@code b} win. Either may be null. */
  public static BFacets make(BFacets a, BFacets b)
  {
    if (a == null || a.isNull()) return b == null ? NULL : b;
    if (b == null || b.isNull()) return a;
    Map<String, BObject> m = new LinkedHashMap<>(a.map);
    m.putAll(b.map);
    return new BFacets(m);
  }

  public static BFacets make(BFacets a, String name, BIDataValue value)
  {
    Map<String, BObject> m = new LinkedHashMap<>(a == null ? NULL.map : a.map);
    m.put(name, (BObject) value);
    return new BFacets(m);
  }

  private BFacets(Map<String, BObject> map) { this.map = map; }

  public BObject get(String name) { return map.get(name); }

  public BObject get(String name, BObject def) { return map.getOrDefault(name, def); }

  public BObject getFacet(String name) { return map.get(name); }

  /** Facets are a context too (passed where a context is expected). */
  @Override
  public BFacets getFacets() { return this; }

  public String gets(String name, String def) { BObject v = map.get(name); return v == null ? def : v.toString(); }

  public int geti(String name, int def) { BObject v = map.get(name); return v instanceof BNumber ? ((BNumber) v).getInt() : def; }

  public boolean getb(String name, boolean def) { BObject v = map.get(name); return v instanceof BBoolean ? ((BBoolean) v).getBoolean() : def; }

  public boolean isNull() { return map.isEmpty(); }

  @Override
  public boolean equals(Object o) { return o instanceof BFacets && ((BFacets) o).map.equals(map); }

  @Override
  public int hashCode() { return map.hashCode(); }

  @Override
  public Type getType() { return TYPE; }

  @Override
  public String toString(Context cx)
  {
    StringBuilder sb = new StringBuilder();
    map.forEach((k, v) -> sb.append(sb.length() > 0 ? "," : "").append(k).append('=').append(v));
    return sb.toString();
  }

  private final Map<String, BObject> map;
}
