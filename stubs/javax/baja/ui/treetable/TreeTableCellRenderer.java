// Stand-in for the Niagara host API (javax.baja.ui.treetable): plain, single-VM, called members only.
package javax.baja.ui.treetable;

import javax.baja.ui.table.TableCellRenderer;

/** The cell renderer of a tree table; rows are nodes. */
public class TreeTableCellRenderer extends TableCellRenderer
{
  public TreeTableModel getTreeTableModel() { return new TreeTableModel(getTable().getModel()); }
}
