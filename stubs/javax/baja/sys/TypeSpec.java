// Stand-in for the Niagara host API (javax.baja.sys): plain, single-VM, called members only.
package javax.baja.sys;

/** "module:TypeName". */
public final class TypeSpec
{
  TypeSpec(String module, String name) { this.module = module; this.name = name; }

  public String getModuleName() { return module; }

  public String getTypeName() { return name; }

  @Override
  public String toString() { return module + ':' + name; }

  private final String module, name;
}
