// Stand-in for the Niagara host API (javax.baja.ui.table): plain, single-VM, called members only.
package javax.baja.ui.table;

import javax.baja.ui.BWidget;

/** A table over a model, with a selection, a cell renderer and a controller. */
public class BTable extends BWidget
{
  public BTable(TableModel model)
  {
    this.model = model;
    setCellRenderer(new TableCellRenderer());
  }

  public TableModel getModel() { return model; }

  public TableSelection getSelection() { return selection; }

  public void setMultipleSelection(boolean b) { multiple = b; }

  public TableCellRenderer getCellRenderer() { return renderer; }

  public void setCellRenderer(TableCellRenderer r)
  {
    r.table = this;
    renderer = r;
  }

  public void setController(TableController c) { controller = c; }

  public void sortByColumn(int col, boolean ascending)
  {
    model.sortByColumn(col, ascending);
    selection.deselectAll();
  }

  /** Layout only: nothing is laid out. */
  public void sizeColumnsToFit() {}

  /** Stand-in plumbing: the text a cell shows, as the cell renderer gives it. */
  public String getCellText(int row, int col)
  {
    TableCellRenderer.Cell c = new TableCellRenderer.Cell();
    c.row = row;
    c.column = col;
    c.value = model.getValueAt(row, col);
    return renderer.getCellText(c);
  }

  /** Called when the selection changed. */
  protected void selectionChanged() {}

  private final TableModel model;
  private final TableSelection selection = new TableSelection(this);
  private TableCellRenderer renderer;
  private TableController controller = new TableController();
  boolean multiple = true;
}
