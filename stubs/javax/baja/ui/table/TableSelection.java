// Stand-in for the Niagara host API (javax.baja.ui.table): plain, single-VM, called members only.
package javax.baja.ui.table;

import java.util.TreeSet;

/** The selected rows of a table. */
public class TableSelection
{
  TableSelection(BTable table) { this.table = table; }

  /** Selects a row (replacing the selection unless multiple selection is on). */
  public void select(int row)
  {
    synchronized (this)
    {
      if (!table.multiple) rows.clear();
      rows.add(row);
    }
    table.selectionChanged();
  }

  public void deselectAll()
  {
    synchronized (this) { rows.clear(); }
    table.selectionChanged();
  }

  public synchronized int[] getRows() { return rows.stream().mapToInt(Integer::intValue).toArray(); }

  private final BTable table;
  private final TreeSet<Integer> rows = new TreeSet<>();
}
