// Stand-in for the Niagara host API (javax.baja.collection): plain, single-VM, called members only.
package javax.baja.collection;

/** The columns of a table. */
public final class ColumnList
{
  public ColumnList(Column[] columns) { this.columns = columns.clone(); }

  public int size() { return columns.length; }

  public Column get(int i) { return columns[i]; }

  private final Column[] columns;
}
