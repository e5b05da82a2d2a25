// Stand-in for the Niagara host API (javax.baja.workbench.mgr.folder): plain, single-VM, called members only.
package javax.baja.workbench.mgr.folder;

import javax.baja.workbench.mgr.MgrState;

/** What a folder manager keeps between loads (nothing here). */
public class FolderState extends MgrState
{
}
