// Stand-in for the Niagara host API (javax.baja.sys): plain, single-VM, called members only.
package javax.baja.sys;

/** A component used as an ordered list of dynamic values. */
public class BVector extends BComponent
{
}
