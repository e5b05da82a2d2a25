// Stand-in for the Niagara host API (javax.baja.sys): plain, single-VM, called members only.
package javax.baja.sys;

/** Base of objects with exactly one instance. */
public abstract class BSingleton extends BObject
{
}
