// Stand-in for the Niagara host API (javax.baja.naming): plain, single-VM, called members only.
package javax.baja.naming;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.collection.ColumnList;
import javax.baja.collection.TableCursor;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Result of "select col[, col] from module:Type[, module:Type]": the components below the base
 * (the base itself excluded) of any of the types, depth first, parents before children.
 * Column "slotPath" gives the row's slot path ord, "name" its name, any other its property value.
 */
final class BqlTable extends BObject implements BITable<BObject>
{
  static BqlTable query(BComponent base, String body)
  {
    String lower = body.toLowerCase();
    int from = lower.indexOf(" from ");
    // Any query with a where clause is rejected in this stub, unlike Niagara BQL, which accepts
    // where clauses.
    if (!lower.startsWith("select ") || from < 0 || lower.contains(" where ")) throw new UnresolvedException("Unsupported bql: " + body);
    List<Column> cols = new ArrayList<>();
    for (String c : body.substring(7, from).split(",")) cols.add(new Column(c.trim()));
    List<Type> types = new ArrayList<>();
    for (String t : body.substring(from + 6).split(","))
    {
      Type type = Sys.getType(t.trim());
      if (type == null) throw new UnresolvedException("Unknown type in bql: " + t.trim());
      types.add(type);
    }
    BqlTable table = new BqlTable(new ColumnList(cols.toArray(new Column[0])));
    table.collect(base, types);
    return table;
  }

  private BqlTable(ColumnList cols) { this.cols = cols; }

  private void collect(BComponent c, List<Type> types)
  {
    for (BComponent k : c.getChildComponents())
    {
      for (Type t : types) if (k.getType().is(t)) { rows.add(k); break; }
      collect(k, types);
    }
  }

  @Override
  public ColumnList getColumns() { return cols; }

  @Override
  public TableCursor<BObject> cursor()
  {
    return new TableCursor<BObject>()
    {
      @Override public boolean next() { return ++i < rows.size(); }
      @Override public Stream<BObject> stream() { return rows.subList(i + 1, rows.size()).stream().map(r -> (BObject) r); }
      @Override public void close() {}

      @Override
      public BObject cell(Column col)
      {
        BComponent r = rows.get(i);
        switch (col.getName())
        {
          case "slotPath": return BOrd.make(r.getSlotPath().toString());
          case "name": return BString.make(r.getName());
          default: return r.get(col.getName());
        }
      }

      private int i = -1;
    };
  }

  private final ColumnList cols;
  private final List<BComponent> rows = new ArrayList<>();
}
