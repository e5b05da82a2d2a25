// Stand-in for the Niagara host API (javax.baja.workbench.mgr): plain, single-VM, called members only.
package javax.baja.workbench.mgr;

import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;

/** One row of an edit: the component (new ones are not parented yet) and its cells by column. */
public class MgrEditRow
{
  /**
   * This stub ignores proxyExt and types and keeps only the target, so a row here has no list of
   * types to offer for its component.
   */
  public MgrEditRow(BComponent target, BComponent proxyExt, MgrTypeInfo[] types) { this.target = target; }

  public BComponent getTarget() { return target; }

  public BAbstractManager getManager() { return edit.getManager(); }

  public BValue getCell(int col) { return cells[col]; }

  public BValue getCell(MgrColumn col) { return cells[index(col)]; }

  public void setCell(int col, BValue v) { cells[col] = v; }

  public void setCell(MgrColumn col, BValue v) { cells[index(col)] = v; }

  private int index(MgrColumn col)
  {
    MgrColumn[] cs = getManager().getModel().getColumns();
    for (int i = 0; i < cs.length; i++) if (cs[i] == col) return i;
    throw new IllegalArgumentException("Not a column of the manager: " + col.getDisplayName());
  }

  private final BComponent target;
  MgrEdit edit;
  BValue[] cells;
}
