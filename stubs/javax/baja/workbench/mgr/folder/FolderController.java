// Stand-in for the Niagara host API (javax.baja.workbench.mgr.folder): plain, single-VM, called members only.
package javax.baja.workbench.mgr.folder;

import javax.baja.sys.BComponent;
import javax.baja.ui.CommandArtifact;
import javax.baja.workbench.mgr.MgrController;

/** The controller of a folder manager: New Folder, and All Descendants (rows from every level). */
public class FolderController extends MgrController
{
  public FolderController(BFolderManager manager)
  {
    super(manager);
    newFolder = new MgrCommand(manager, "New Folder")
    {
      @Override
      public CommandArtifact doInvoke() throws Exception
      {
        FolderModel m = (FolderModel) getManager().getModel();
        m.getTarget().add(null, (BComponent) m.getFolderType().getInstance());
        return null;
      }
    };
    allDescendants = new MgrToggleCommand(manager, "All Descendants")
    {
      @Override
      public CommandArtifact doInvoke() throws Exception
      {
        super.doInvoke();
        getManager().getModel().getTable().reload();
        return null;
      }
    };
  }

  @Override
  public BFolderManager getManager() { return (BFolderManager) super.getManager(); }

  @Override
  protected IMgrCommand[] makeCommands()
  {
    return append(append(super.makeCommands(), new IMgrCommand[] {newFolder, allDescendants}), append(makeTagCommands(), makeTemplateCommands()));
  }

  protected IMgrCommand[] makeTagCommands() { return new IMgrCommand[0]; }

  protected IMgrCommand[] makeTemplateCommands() { return new IMgrCommand[0]; }

  public final MgrCommand newFolder;
  public final MgrToggleCommand allDescendants;
}
