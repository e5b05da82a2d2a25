// Stand-in for the Niagara host API (javax.baja.driver.ui.point): plain, single-VM, called members only.
package javax.baja.driver.ui.point;

import javax.baja.workbench.mgr.folder.BFolderManager;

/** The manager of a driver's points. */
public abstract class BPointManager extends BFolderManager
{
}
