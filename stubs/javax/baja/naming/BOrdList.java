// Stand-in for the Niagara host API (javax.baja.naming): plain, single-VM, called members only.
package javax.baja.naming;

import java.util.Arrays;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** An immutable list of ords. */
public final class BOrdList extends BSimple
{
  public static final BOrdList NULL = new BOrdList(new BOrd[0]);
  public static final BOrdList DEFAULT = NULL;
  public static final Type TYPE = Sys.loadType(BOrdList.class);

  public static BOrdList make(BOrd[] ords) { return new BOrdList(ords.clone()); }

  private BOrdList(BOrd[] ords) { this.ords = ords; }

  public BOrd[] toArray() { return ords.clone(); }

  public int size() { return ords.length; }

  @Override
  public boolean equals(Object o) { return o instanceof BOrdList && Arrays.equals(((BOrdList) o).ords, ords); }

  @Override
  public int hashCode() { return Arrays.hashCode(ords); }

  @Override
  public Type getType() { return TYPE; }

  @Override
  public String toString(Context cx) { return Arrays.toString(ords); }

  private final BOrd[] ords;
}
