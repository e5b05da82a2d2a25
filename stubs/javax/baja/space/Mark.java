// Stand-in for the Niagara host API (javax.baja.space): plain, single-VM, called members only.
package javax.baja.space;

import javax.baja.sys.BObject;

/** A set of objects marked for a transfer (copy, cut, drag). */
public class Mark
{
  public Mark(BObject[] values) { this.values = values.clone(); }

  public Mark(BObject value, String name) { this(new BObject[] {value}); }

  public BObject[] getValues() { return values.clone(); }

  public BObject getValue(int i) { return values[i]; }

  public int size() { return values.length; }

  public boolean isPendingMove() { return pendingMove; }

  public void setPendingMove(boolean b) { pendingMove = b; }

  public String toStringFormat() { return values.length == 1 ? String.valueOf(values[0]) : values.length + " objects"; }

  private final BObject[] values;
  private boolean pendingMove;
}
