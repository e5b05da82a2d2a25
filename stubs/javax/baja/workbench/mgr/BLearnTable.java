// Stand-in for the Niagara host API (javax.baja.workbench.mgr): plain, single-VM, called members only.
package javax.baja.workbench.mgr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableModel;
import javax.baja.ui.treetable.TreeTableCellRenderer;

/** The table of discovered objects of a manager's learn; its columns are the learn's. */
public class BLearnTable extends BTable
{
  public BLearnTable(MgrLearn learn)
  {
    // Rows here are a flat list that setRows replaces; in the host the learn table is a tree
    // table, so discovered rows can expand into child nodes.
    super(new Rows(learn));
    this.learn = learn;
    setCellRenderer(new TreeTableCellRenderer()
    {
      @Override
      public String getCellText(Cell cell)
      {
        return columnIndexToMgrColumn(cell.column).toDisplayString(getObjectAt(cell.row), cell.value, null);
      }
    });
  }

  public Object getObjectAt(int row) { return ((Rows) getModel()).rows.get(row); }

  public Object[] getSelectedObjects() { return Arrays.stream(getSelection().getRows()).mapToObj(this::getObjectAt).toArray(); }

  public MgrColumn columnIndexToMgrColumn(int col) { return learn.getColumns()[col]; }

  void setRows(Object[] roots)
  {
    ((Rows) getModel()).rows = new ArrayList<>(Arrays.asList(roots));
    getSelection().deselectAll();
  }

  @Override
  protected void selectionChanged()
  {
    if (learn.getManager().getController() != null) learn.getManager().getController().updateCommands();
  }

  private static final class Rows extends TableModel
  {
    Rows(MgrLearn learn) { this.learn = learn; }

    @Override public int getRowCount() { return rows.size(); }

    @Override public int getColumnCount() { return learn.getColumns().length; }

    @Override public Object getValueAt(int row, int col) { return learn.getColumns()[col].get(rows.get(row)); }

    @Override public Object getSubject(int row) { return rows.get(row); }

    @Override
    public void sortByColumn(int col, boolean ascending)
    {
      Comparator<Object> c = Comparator.comparing(r -> String.valueOf(learn.getColumns()[col].toSortKey(r)));
      rows.sort(ascending ? c : c.reversed());
    }

    private final MgrLearn learn;
    volatile List<Object> rows = new ArrayList<>();
  }

  private final MgrLearn learn;
}
