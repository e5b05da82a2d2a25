// Stand-in for the Niagara host API (javax.baja.workbench.mgr): plain, single-VM, called members only.
package javax.baja.workbench.mgr;

import java.util.ArrayList;
import java.util.List;
import javax.baja.naming.SlotPath;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.pane.BGridPane;
import javax.baja.workbench.BWbEditor;

/**
 * An edit of rows (new or existing). The dialog holds a label and an editor per editable column
 * (the editor named by the column's escaped display name); on OK each column takes the edited
 * value, new rows are added under the model's target, then every editable column saves its cells.
 */
public class MgrEdit
{
  public MgrEdit(BAbstractManager manager, String title)
  {
    this.manager = manager;
    this.title = title;
  }

  public BAbstractManager getManager() { return manager; }

  public void addRow(MgrEditRow row) throws Exception
  {
    MgrColumn[] cs = manager.getModel().getColumns();
    row.edit = this;
    row.cells = new javax.baja.sys.BValue[cs.length];
    for (int i = 0; i < cs.length; i++) row.cells[i] = cs[i].load(row);
    rows.add(row);
  }

  public MgrEditRow[] getRows() { return rows.toArray(new MgrEditRow[0]); }

  CommandArtifact run(Context cx) throws Exception
  {
    MgrEditRow[] rs = getRows();
    MgrColumn[] cs = manager.getModel().getColumns();
    if (rs.length == 0) return null;
    BWbEditor[] eds = new BWbEditor[cs.length];
    BGridPane grid = new BGridPane(2);
    for (int i = 0; i < cs.length; i++)
    {
      if (!cs[i].isEditable() || (eds[i] = cs[i].toEditor(rs, i, null)) == null) continue;
      String n = SlotPath.escape(cs[i].getDisplayName());
      grid.add(null, new BLabel(cs[i].getDisplayName()));
      grid.add(grid.getSlot(n) == null ? n : null, eds[i]);
    }
    if (BDialog.open(manager, title, grid, BDialog.OK_CANCEL) != BDialog.OK) return null;
    BDialog shown = new BDialog(manager, title, true, grid);  // the editors save while in their dialog
    for (int i = 0; i < cs.length; i++) if (eds[i] != null) cs[i].fromEditor(rs, i, eds[i]);
    shown.setContent(null);
    BComponent parent = manager.getModel().getTarget();
    for (MgrEditRow r : rs)
    {
      if (r.getTarget().getParent() == null) parent.add(null, r.getTarget(), cx);
      for (int i = 0; i < cs.length; i++) if (eds[i] != null) cs[i].save(r, r.getCell(i), cx);
    }
    return null;
  }

  private final BAbstractManager manager;
  private final String title;
  private final List<MgrEditRow> rows = new ArrayList<>();
}
