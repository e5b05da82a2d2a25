// Stand-in for the Niagara host API (javax.baja.sys): plain, single-VM, called members only.
package javax.baja.sys;

/** A module, known here only by its name. */
public final class BModule extends BObject
{
  BModule(String name) { this.name = name; }

  public String getModuleName() { return name; }

  @Override
  public String toString(Context cx) { return name; }

  private final String name;
}
