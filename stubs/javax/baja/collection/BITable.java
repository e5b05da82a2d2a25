// Stand-in for the Niagara host API (javax.baja.collection): plain, single-VM, called members only.
package javax.baja.collection;

/** A table of rows with columns (the result of a bql query). */
public interface BITable<T>
{
  TableCursor<T> cursor();

  ColumnList getColumns();
}
