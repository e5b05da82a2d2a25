// Stand-in for the Niagara host API (javax.baja.collection): plain, single-VM, called members only.
package javax.baja.collection;

/** A named table column. */
public final class Column
{
  public Column(String name) { this.name = name; }

  public String getName() { return name; }

  @Override
  public String toString() { return name; }

  private final String name;
}
