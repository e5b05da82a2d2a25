// Stand-in for the Niagara host API (javax.baja.ui.table): plain, single-VM, called members only.
package javax.baja.ui.table;

import javax.baja.gx.BImage;

/** Rows and columns of a table. */
public abstract class TableModel
{
  public abstract int getRowCount();

  public abstract int getColumnCount();

  public abstract Object getValueAt(int row, int col);

  public BImage getRowIcon(int row) { return null; }

  /** The object a row shows. */
  public Object getSubject(int row) { return null; }

  /** Reorders the rows by the column's cells. */
  public void sortByColumn(int col, boolean ascending) {}
}
