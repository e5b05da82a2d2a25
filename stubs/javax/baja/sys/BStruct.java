// Stand-in for the Niagara host API (javax.baja.sys): plain, single-VM, called members only.
package javax.baja.sys;

/** A complex with frozen properties only. */
public class BStruct extends BComplex
{
}
