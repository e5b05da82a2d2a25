// Stand-in for the Niagara host API (javax.baja.workbench.mgr): plain, single-VM, called members only.
package javax.baja.workbench.mgr;

import javax.baja.sys.BComponent;
import javax.baja.sys.Type;

/** The rows of a manager: its table, columns and the types it lists and makes. */
public class MgrModel
{
  public MgrModel(BAbstractManager manager) { this.manager = manager; }

  public BAbstractManager getManager() { return manager; }

  public BComponent getTarget() { return target; }

  /** Loads the target's rows into the table. */
  public void load(BComponent target)
  {
    this.target = target;
    getTable().reload();
  }

  public BMgrTable getTable()
  {
    if (table == null) table = makeTable();
    return table;
  }

  protected BMgrTable makeTable() { return new BMgrTable(this); }

  public MgrColumn[] getColumns()
  {
    if (columns == null) columns = makeColumns();
    return columns;
  }

  protected MgrColumn[] makeColumns() { return new MgrColumn[] {new MgrColumn.Name()}; }

  protected String makeTableTitle() { return manager.getType().getDisplayName(null); }

  public Type[] getIncludeTypes() { return new Type[] {BComponent.TYPE}; }

  public Type getBaseNewType() { return BComponent.TYPE; }

  /** How many levels below each registered component the manager's events come from. */
  public int getSubscribeDepth() { return 1; }

  /** A component is a row if it is of an include type. */
  public boolean accept(BComponent c)
  {
    for (Type t : getIncludeTypes()) if (c.getType().is(t)) return true;
    return false;
  }

  public BComponent newInstance(MgrTypeInfo type) throws Exception { return type.newInstance(); }

  /** The types New offers; null when the model makes none. */
  public MgrTypeInfo[] getNewTypes() { return null; }

  private final BAbstractManager manager;
  private volatile BComponent target;
  private BMgrTable table;
  private MgrColumn[] columns;
}
