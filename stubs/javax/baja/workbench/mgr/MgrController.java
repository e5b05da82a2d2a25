// Stand-in for the Niagara host API (javax.baja.workbench.mgr): plain, single-VM, called members only.
package javax.baja.workbench.mgr;

import com.tridium.workbench.transfer.TransferUtil;
import java.util.Arrays;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.ui.BMenu;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.ToggleCommand;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.transfer.TransferContext;
import javax.baja.util.Lexicon;
import javax.baja.workbench.component.table.ComponentTableSubject;
import javax.baja.workbench.nav.menu.NavMenuUtil;

/**
 * The commands of a manager. New, Edit, Discover, Add, Match and Cancel call doNew, doEdit,
 * doDiscover, doAdd, doMatch and doCancel; a command whose flags are 0 is hidden and does nothing.
 */
public class MgrController
{
  /** A command of a manager; its flags say where it shows (0: nowhere). */
  public interface IMgrCommand
  {
    int getFlags();

    void setFlags(int flags);
  }

  public static class MgrCommand extends Command implements IMgrCommand
  {
    public MgrCommand(BWidget owner, Lexicon lex, String keyBase) { super(owner, lex, keyBase); }

    public MgrCommand(BWidget owner, String label) { super(owner, label); }

    @Override public int getFlags() { return flags; }

    @Override public void setFlags(int f) { flags = f; }

    /**
     * In this stub, flags of 0 make invoke return null without running the command. In Niagara, a
     * manager command's flags only choose where the command appears (menu bar, toolbar, action
     * bar); they do not block invoking it.
     */
    @Override public CommandArtifact invoke() { return getFlags() == 0 ? null : super.invoke(); }

    private volatile int flags = 15;
  }

  public static class MgrToggleCommand extends ToggleCommand implements IMgrCommand
  {
    public MgrToggleCommand(BWidget owner, String label) { super(owner, label); }

    @Override public int getFlags() { return flags; }

    @Override public void setFlags(int f) { flags = f; }

    @Override public CommandArtifact invoke() { return getFlags() == 0 ? null : super.invoke(); }

    private volatile int flags = 15;
  }

  public MgrController(BAbstractManager manager)
  {
    this.manager = manager;
    newCommand = new Do(manager, "New", 0);
    edit = new Do(manager, "Edit", 1);
    discover = new Do(manager, "Discover", 2);
    add = new Do(manager, "Add", 3);
    match = new Do(manager, "Match", 4);
    cancel = new Do(manager, "Cancel", 5);
    learnMode = new MgrToggleCommand(manager, "Learn Mode");
    edit.setEnabled(false);
    add.setEnabled(false);
    match.setEnabled(false);
  }

  public BAbstractManager getManager() { return manager; }

  public BComponent getTarget() { return manager.getTarget(); }

  public BMgrTable getTable() { return manager.getModel().getTable(); }

  public BLearnTable getLearnTable() { return manager.getLearn() == null ? null : manager.getLearn().getTable(); }

  public int[] getLearnSelectedRows() { return getLearnTable() == null ? new int[0] : getLearnTable().getSelection().getRows(); }

  /** The commands shown (made once, after the controller is built). */
  public IMgrCommand[] getCommands()
  {
    if (commands == null) commands = makeCommands();
    return commands;
  }

  protected IMgrCommand[] makeCommands() { return new IMgrCommand[] {newCommand, edit, learnMode, discover, add, match, cancel}; }

  protected IMgrCommand[] append(IMgrCommand[] a, IMgrCommand[] b)
  {
    IMgrCommand[] r = Arrays.copyOf(a, a.length + b.length);
    System.arraycopy(b, 0, r, a.length, b.length);
    return r;
  }

  /** The menu of the selected rows. */
  public BMenu makePopup(BMgrTable table, ComponentTableSubject subject, BMenu menu) { return NavMenuUtil.makeMenu(table, subject); }

  /** A double click edits the row. */
  public void cellDoubleClicked(BMgrTable table, BMouseEvent event, int row, int col)
  {
    table.getSelection().deselectAll();
    table.getSelection().select(row);
    edit.invoke();
  }

  /** Called when a selection changed: Edit needs selected rows, Add learn rows, Match one of each. */
  public void updateCommands()
  {
    int rows = getTable().getSelectedComponents().length, learned = getLearnSelectedRows().length;
    edit.setEnabled(rows > 0);
    add.setEnabled(learned > 0);
    match.setEnabled(rows == 1 && learned == 1);
  }

  public MgrEdit makeEdit(String title) { return new MgrEdit(manager, title); }

  /** One new row of the first type the model makes. */
  public MgrEdit promptForNew(Context cx) throws Exception
  {
    // Niagara's New prompts the user in a dialog for the type and the number of components to add.
    // This stub asks nothing: it always makes one row of the first type from getNewTypes.
    MgrTypeInfo[] types = manager.getModel().getNewTypes();
    if (types == null || types.length == 0) return null;
    MgrEdit e = makeEdit(newCommand.getLabel());
    e.addRow(new MgrEditRow(manager.getModel().newInstance(types[0]), null, types));
    return e;
  }

  public CommandArtifact doNew(Context cx) throws Exception
  {
    MgrEdit e = promptForNew(cx);
    return e == null ? null : e.run(cx);
  }

  public CommandArtifact doEdit(Context cx) throws Exception
  {
    MgrEdit e = makeEdit(edit.getLabel());
    for (BComponent c : getTable().getSelectedComponents()) e.addRow(new MgrEditRow(c, null, null));
    return e.run(cx);
  }

  /** Shows the learn table. */
  public CommandArtifact doDiscover(Context cx) throws Exception
  {
    learnMode.setSelected(true);
    return null;
  }

  /** Add, Match and Cancel work on what a discovery found: the managers that discover do it. */
  public CommandArtifact doAdd(Context cx) throws Exception { return null; }

  public CommandArtifact doMatch(Context cx) throws Exception { return null; }

  public CommandArtifact doCancel(Context cx) throws Exception { return null; }

  /** A drop on the table inserts the dragged mark into the target. */
  public CommandArtifact drop(BMgrTable table, TransferContext cx) throws Exception { return TransferUtil.insert(table, cx, getTarget(), null); }

  private final class Do extends MgrCommand
  {
    Do(BWidget owner, String label, int what)
    {
      super(owner, label);
      this.what = what;
    }

    @Override
    public CommandArtifact doInvoke() throws Exception
    {
      Context cx = manager.getCurrentContext();
      switch (what)
      {
        case 0: return doNew(cx);
        case 1: return doEdit(cx);
        case 2: return doDiscover(cx);
        case 3: return doAdd(cx);
        case 4: return doMatch(cx);
        default: return doCancel(cx);
      }
    }

    private final int what;
  }

  public final MgrCommand newCommand, edit, discover, add, match, cancel;
  public final MgrToggleCommand learnMode;
  private final BAbstractManager manager;
  private IMgrCommand[] commands;
}
