// Stand-in for the Niagara host API (javax.baja.ui.treetable): plain, single-VM, called members only.
package javax.baja.ui.treetable;

import javax.baja.ui.table.TableModel;

/** The rows of a table as tree nodes (flat here: every row is a leaf). */
public class TreeTableModel
{
  public TreeTableModel(TableModel model) { this.model = model; }

  public TreeTableNode rowToNode(int row) { return new TreeTableNode(model.getSubject(row)); }

  private final TableModel model;
}
