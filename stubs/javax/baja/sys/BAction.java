// Stand-in for the Niagara host API (javax.baja.sys): plain, single-VM, called members only.
package javax.baja.sys;

/** A value that is an action: a dynamic property holding one is also an action slot. */
public abstract class BAction extends BStruct
{
  public Type getParameterType() { return null; }

  public BValue getParameterDefault() { return null; }

  public Type getReturnType() { return null; }

  public abstract BValue invoke(BComponent target, BValue arg);
}
