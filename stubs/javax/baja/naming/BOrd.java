// Stand-in for the Niagara host API (javax.baja.naming): plain, single-VM, called members only.
package javax.baja.naming;

import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * An object name: queries separated by '|'. Schemes: local:, station: (the started station),
 * slot:/a/b (from the tree's root) or slot:a/b (from the base), h:&lt;hex&gt; (handle in the
 * base's space) and bql:select &lt;cols&gt; from &lt;module:Type&gt;[, ...] (the base's subtree).
 */
public final class BOrd extends BSimple
{
  public static final BOrd NULL = new BOrd("null");
  public static final BOrd DEFAULT = NULL;
  public static final Type TYPE = Sys.loadType(BOrd.class);

  public static BOrd make(String s) { return s == null || s.trim().isEmpty() || s.equals("null") ? NULL : new BOrd(s); }

  private BOrd(String s) { this.s = s; }

  public boolean isNull() { return this == NULL; }

  public BObject get(BObject base) { return resolve(base).get(); }

  public OrdTarget resolve(BObject base) { return resolve(base, null); }

  public OrdTarget resolve(BObject base, Context cx)
  {
    if (isNull()) throw new UnresolvedException("null ord");
    BObject cur = base;
    for (String q : s.split("\\|"))
    {
      q = q.trim();
      int c = q.indexOf(':');
      String scheme = c < 0 ? q : q.substring(0, c), body = c < 0 ? "" : q.substring(c + 1).trim();
      switch (scheme)
      {
        case "local":
          break;
        case "station":
          cur = Sys.getStation();
          break;
        case "slot":
          cur = slot(cur, body);
          break;
        case "h":
          cur = handle(cur, body);
          break;
        case "bql":
          if (!(cur instanceof BComponent)) throw new UnresolvedException(s + ": bql needs a component base");
          cur = BqlTable.query((BComponent) cur, body);
          break;
        default:
          // Only the local, station, slot, h and bql schemes resolve in this stub; any other
          // scheme, such as file: or module:, throws here, while Niagara resolves those through
          // its registered ord schemes.
          throw new UnresolvedException(s + ": unknown scheme " + scheme);
      }
      if (cur == null) throw new UnresolvedException(s);
    }
    return new OrdTarget(cur);
  }

  private BObject slot(BObject base, String body)
  {
    BObject cur = base;
    if (body.startsWith("/")) while (cur instanceof BComplex && ((BComplex) cur).getParent() != null) cur = ((BComplex) cur).getParent();
    for (String name : body.split("/"))
    {
      if (name.isEmpty()) continue;
      if (!(cur instanceof BComplex)) throw new UnresolvedException(s);
      BComplex c = (BComplex) cur;
      cur = name.equals("..") ? c.getParent() : c.get(name);
    }
    return cur;
  }

  private BObject handle(BObject base, String body)
  {
    BComponent c = base instanceof BComponent && ((BComponent) base).isMounted() ? (BComponent) base : Sys.getStation();
    return c == null ? null : c.getComponentSpace().findByHandle(body);
  }

  @Override
  public boolean equals(Object o) { return o instanceof BOrd && ((BOrd) o).s.equals(s); }

  @Override
  public int hashCode() { return s.hashCode(); }

  @Override
  public Type getType() { return TYPE; }

  @Override
  public String toString(Context cx) { return s; }

  private final String s;
}
