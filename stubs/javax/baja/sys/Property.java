// Stand-in for the Niagara host API (javax.baja.sys): plain, single-VM, called members only.
package javax.baja.sys;

/** A slot holding a value. For a dynamic property the default value is its live value. */
public interface Property extends Slot
{
  Type getType();

  BValue getDefaultValue();
}
