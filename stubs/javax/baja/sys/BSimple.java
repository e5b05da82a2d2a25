// Stand-in for the Niagara host API (javax.baja.sys): plain, single-VM, called members only.
package javax.baja.sys;

/** Immutable value with value equality; copies are the object itself. */
public abstract class BSimple extends BValue
{
  @Override
  public BValue newCopy() { return this; }

  @Override
  public boolean equivalent(Object o) { return equals(o); }
}
