// Stand-in for the Niagara host API (javax.baja.workbench.mgr): plain, single-VM, called members only.
package javax.baja.workbench.mgr;

/** What a manager keeps between loads (nothing here). */
public class MgrState
{
}
