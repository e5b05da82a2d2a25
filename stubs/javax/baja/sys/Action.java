// Stand-in for the Niagara host API (javax.baja.sys): plain, single-VM, called members only.
package javax.baja.sys;

/** A slot that can be invoked. */
public interface Action extends Slot
{
  Type getParameterType();

  BValue getParameterDefault();

  Type getReturnType();
}
