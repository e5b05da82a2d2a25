// Stand-in for the Niagara host API (javax.baja.workbench.mgr): plain, single-VM, called members only.
package javax.baja.workbench.mgr;

/** The tags a manager offers for its rows (none here). */
public class MgrTagDictionary
{
}
