// Stand-in for the Niagara host API (javax.baja.workbench.mgr.folder): plain, single-VM, called members only.
package javax.baja.workbench.mgr.folder;

import javax.baja.sys.BComponent;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrModel;

/** The model of a folder manager; New Folder makes an instance of getFolderType. */
public class FolderModel extends MgrModel
{
  public FolderModel(BFolderManager manager) { super(manager); }

  @Override
  public BFolderManager getManager() { return (BFolderManager) super.getManager(); }

  public Type getFolderType() { return BComponent.TYPE; }
}
