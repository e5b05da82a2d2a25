// Stand-in for the Niagara host API (javax.baja.collection): plain, single-VM, called members only.
package javax.baja.collection;

import java.util.stream.Stream;
import javax.baja.sys.BObject;

/** Walks the rows of a table: next() then cell(column). */
public interface TableCursor<T> extends AutoCloseable
{
  boolean next();

  BObject cell(Column column);

  /** The rows not yet visited. */
  Stream<T> stream();

  @Override
  void close();
}
