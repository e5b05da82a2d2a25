// Stand-in for the Niagara host API (javax.baja.ui.commands): plain, single-VM, called members only.
package javax.baja.ui.commands;

import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.util.UiLexicon;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * Invokes an action of a component; its label is the action's display name. A confirm-required
 * action asks first; without a given argument the default is edited in a field editor dialog.
 */
public class InvokeActionCommand extends Command
{
  public InvokeActionCommand(BWidget owner, BComponent target, Action action) { this(owner, target, action, null); }

  public InvokeActionCommand(BWidget owner, BComponent target, Action action, BValue arg)
  {
    super(owner, target.getDisplayName(action, null));
    this.target = target;
    this.action = action;
    this.arg = arg;
  }

  @Override
  public CommandArtifact doInvoke() throws Exception
  {
    if (Flags.isConfirmRequired(target, action)
      && BDialog.confirm(getOwner(), getLabel(), UiLexicon.bajaui().getText("invoke.confirm", new Object[] {getLabel()})) != BDialog.YES) return null;
    BValue a = arg;
    if (a == null && (a = target.getActionParameterDefault(action)) != null)
    {
      BObject edited = BWbFieldEditor.dialog(getOwner(), getLabel(), a, target.getSlotFacets(action));
      if (edited == null) return null;
      a = (BValue) edited;
    }
    target.invoke(action, a, null);
    return null;
  }

  private final BComponent target;
  private final Action action;
  private final BValue arg;
}
