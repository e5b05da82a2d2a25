// Stand-in for the Niagara host API (javax.baja.space): plain, single-VM, called members only.
package javax.baja.space;

import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;

/** A set of objects marked for a transfer (copy, cut, drag). */
public class Mark
{
  public Mark(BObject[] values) { this.values = values.clone(); this.names = new String[values.length]; }

  public Mark(BObject value, String name) { this(new BObject[] {value}); names[0] = name; }

  /** The names given to the values (null where none was given). */
  public String[] getNames() { return names.clone(); }

  public BObject[] getValues() { return values.clone(); }

  public BObject getValue(int i) { return values[i]; }

  public int size() { return values.length; }

  public boolean isPendingMove() { return pendingMove; }

  public void setPendingMove(boolean b) { pendingMove = b; }

  /** The string flavour of a transfer: the nav ords of marked components (else the values), one a line. */
  public String toStringFormat()
  {
    StringBuilder sb = new StringBuilder();
    for (BObject v : values)
    {
      Object o = v instanceof BComponent && ((BComponent) v).getNavOrd() != null ? ((BComponent) v).getNavOrd() : v;
      sb.append(sb.length() == 0 ? "" : "\n").append(o);
    }
    return sb.toString();
  }

  private final BObject[] values;
  private final String[] names;
  private boolean pendingMove;
}
