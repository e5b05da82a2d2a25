// Stand-in for the Niagara host API (javax.baja.util): plain, single-VM, called members only.
package javax.baja.util;

import javax.baja.sys.BComplex;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;

/**
 * Text with %a.b% parts replaced by the value at that slot path of the formatted object;
 * "%%" is a '%'. A path that does not resolve gives "%err:a.b%".
 */
public final class BFormat extends BSimple
{
  public static BFormat make(String format) { return new BFormat(format); }

  private BFormat(String format) { this.format = format; }

  public String getFormat() { return format; }

  /**
   * Only slot paths and getter methods are resolved here, while the host format also handles calls
   * such as lexicon lookups inside the percent signs.
   */
  public String format(Object obj, Context cx)
  {
    StringBuilder sb = new StringBuilder();
    String[] parts = format.split("%", -1);
    for (int i = 0; i < parts.length; i++)
    {
      if (i % 2 == 0) { sb.append(parts[i]); continue; }
      if (parts[i].isEmpty()) { sb.append('%'); continue; }
      Object v = obj;
      for (String name : parts[i].split("\\.")) v = step(v, name, cx);
      sb.append(v instanceof BObject ? ((BObject) v).toString(cx) : v instanceof String ? v : "%err:" + parts[i] + "%");
    }
    return sb.toString();
  }

  /** The slot of that name, else what the method name(cx), name(), getName(cx) or getName() gives; null if none. */
  private static Object step(Object v, String name, Context cx)
  {
    if (v == null) return null;
    if (v instanceof BComplex && ((BComplex) v).getSlot(name) != null) return ((BComplex) v).get(name);
    for (String m : new String[] {name, "get" + Character.toUpperCase(name.charAt(0)) + name.substring(1)})
    {
      try { return v.getClass().getMethod(m, Context.class).invoke(v, cx); } catch (ReflectiveOperationException | RuntimeException e) { /* next form */ }
      try { return v.getClass().getMethod(m).invoke(v); } catch (ReflectiveOperationException | RuntimeException e) { /* next form */ }
    }
    return null;
  }

  @Override
  public boolean equals(Object o) { return o instanceof BFormat && ((BFormat) o).format.equals(format); }

  @Override
  public int hashCode() { return format.hashCode(); }

  @Override
  public String toString(Context cx) { return format; }

  private final String format;
}
