// Stand-in for the Niagara host API (javax.baja.workbench.component.table): plain, single-VM, called members only.
package javax.baja.workbench.component.table;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.baja.gx.BImage;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.ui.table.TableModel;

/** Rows that are components, cells given by columns. */
public class ComponentTableModel extends TableModel
{
  /** A column: its cell value for a row and that value's text. */
  public abstract static class Column
  {
    public Column(String displayName) { this.displayName = displayName; }

    public String getDisplayName() { return displayName; }

    public abstract Object get(BComponent row);

    public String toDisplayString(BComponent row, Object value, Context cx)
    {
      return value == null ? "" : value instanceof BObject ? ((BObject) value).toString(cx) : value.toString();
    }

    private final String displayName;
  }

  public ComponentTableModel(Column[] columns) { this.columns = columns; }

  public Column getColumn(int col) { return columns[col]; }

  public BComponent[] getRows() { return rows.toArray(new BComponent[0]); }

  /** Replaces the rows (the table's selection is cleared). */
  public void setRows(BComponent[] r)
  {
    rows = new CopyOnWriteArrayList<>(r);
    if (table != null) table.getSelection().deselectAll();
  }

  public void addRow(BComponent c) { rows.add(c); }

  public void addRows(BComponent[] cs) { rows.addAll(Arrays.asList(cs)); }

  public void removeRow(BComponent c) { rows.remove(c); }

  public BComponent getComponentAt(int row) { return rows.get(row); }

  @Override public int getRowCount() { return rows.size(); }

  @Override public int getColumnCount() { return columns.length; }

  @Override public Object getValueAt(int row, int col) { return columns[col].get(rows.get(row)); }

  @Override public Object getSubject(int row) { return rows.get(row); }

  @Override public BImage getRowIcon(int row) { return BImage.make(rows.get(row).getIcon()); }

  /** Sorts the rows by the text of the column's cells. */
  @Override
  public void sortByColumn(int col, boolean ascending)
  {
    Comparator<BComponent> c = Comparator.comparing(r -> columns[col].toDisplayString(r, columns[col].get(r), null));
    rows.sort(ascending ? c : c.reversed());
  }

  private final Column[] columns;
  private volatile List<BComponent> rows = new CopyOnWriteArrayList<>();
  BComponentTable table;
}
