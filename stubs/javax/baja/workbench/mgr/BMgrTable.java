// Stand-in for the Niagara host API (javax.baja.workbench.mgr): plain, single-VM, called members only.
package javax.baja.workbench.mgr;

import java.util.ArrayList;
import java.util.List;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.workbench.component.table.BComponentTable;
import javax.baja.workbench.component.table.ComponentTableModel;
import javax.baja.workbench.mgr.folder.FolderController;

/** The table of a manager: its columns are the model's, its rows the container's accepted components. */
public class BMgrTable extends BComponentTable
{
  public BMgrTable(MgrModel model)
  {
    super(new ComponentTableModel(columns(model.getColumns())));
    this.model = model;
  }

  private static ComponentTableModel.Column[] columns(MgrColumn[] cs)
  {
    ComponentTableModel.Column[] r = new ComponentTableModel.Column[cs.length];
    for (int i = 0; i < cs.length; i++)
    {
      MgrColumn c = cs[i];
      r[i] = new ComponentTableModel.Column(c.getDisplayName())
      {
        @Override public Object get(BComponent row) { return c.get(row); }

        @Override public String toDisplayString(BComponent row, Object v, Context cx) { return c.toDisplayString(row, v, cx); }
      };
    }
    return r;
  }

  public BAbstractManager getManager() { return model.getManager(); }

  /** The container, else the manager's target. */
  @Override
  public BComponent getContainer() { return super.getContainer() != null ? super.getContainer() : getManager().getTarget(); }

  public BComponent getComponentAt(int row) { return getComponentModel().getComponentAt(row); }

  public MgrColumn columnIndexToMgrColumn(int col) { return model.getColumns()[col]; }

  /**
   * Lists the container's child components (all descendants while the folder controller's
   * allDescendants is on) that are not hidden and that the model accepts, and registers the
   * container for the manager's events.
   */
  public void reload()
  {
    BComponent c = getContainer();
    List<BComponent> rows = new ArrayList<>();
    MgrController ctl = getManager().getController();
    collect(c, ctl instanceof FolderController && ((FolderController) ctl).allDescendants.isSelected(), rows);
    getManager().registerForComponentEvents(new BComponent[] {c}, model.getSubscribeDepth());
    getComponentModel().setRows(rows.toArray(new BComponent[0]));
  }

  private void collect(BComponent parent, boolean deep, List<BComponent> rows)
  {
    for (Property p : parent.getPropertiesArray())
    {
      if (!(parent.get(p) instanceof BComponent) || Flags.isHidden(parent, p)) continue;
      BComponent k = (BComponent) parent.get(p);
      if (model.accept(k)) rows.add(k);
      if (deep) collect(k, true, rows);
    }
  }

  @Override
  protected void selectionChanged()
  {
    if (getManager().getController() != null) getManager().getController().updateCommands();
  }

  private final MgrModel model;
}
