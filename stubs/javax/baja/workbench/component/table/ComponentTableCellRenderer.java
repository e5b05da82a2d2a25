// Stand-in for the Niagara host API (javax.baja.workbench.component.table): plain, single-VM, called members only.
package javax.baja.workbench.component.table;

import javax.baja.ui.table.TableCellRenderer;

/** Cell texts of a component table from its columns. */
public class ComponentTableCellRenderer extends TableCellRenderer
{
  public BComponentTable getComponentTable() { return (BComponentTable) getTable(); }

  @Override
  public String getCellText(Cell cell)
  {
    ComponentTableModel m = getComponentTable().getComponentModel();
    return m.getColumn(cell.column).toDisplayString(m.getComponentAt(cell.row), cell.value, null);
  }
}
