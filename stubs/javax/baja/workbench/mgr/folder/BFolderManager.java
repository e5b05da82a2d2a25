// Stand-in for the Niagara host API (javax.baja.workbench.mgr.folder): plain, single-VM, called members only.
package javax.baja.workbench.mgr.folder;

import javax.baja.workbench.mgr.BAbstractManager;

/** A manager whose rows may sit in folders below its target. */
public abstract class BFolderManager extends BAbstractManager
{
}
