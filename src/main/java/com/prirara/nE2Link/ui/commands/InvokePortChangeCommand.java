/*
 * Changes a device port through a confirmation, an editor prompt limited to 1..65535, and a
 * synchronous call to the device extension. The action name picks the value that seeds the prompt:
 * SetIfnetPort and SetHttpPort read "port", SetHTTPPort reads "httpPort", and other actions use
 * their default parameter. The accepted value is wrapped in a BNanoInvocationArg with the stored
 * context and sent through syncNanoInvocation. Success or failure is then reported in a dialog.
 */
package com.prirara.nE2Link.ui.commands;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.actions.BNanoInvocationArg;
import com.prirara.nE2Link.parser.binary.BResponseCode;
import com.prirara.nE2Link.parser.binary.BResponseResults;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.commands.InvokeActionCommand;
import javax.baja.util.Lexicon;

public class InvokePortChangeCommand extends InvokeActionCommand
{
  private BComponent target;
  private Action action;
  private Context context;

  public InvokePortChangeCommand(BWidget owner, BComponent target, Action action, Context context)
  {
    super(owner, target, action);
    this.target = target;
    this.action = action;
    this.context = context;
  }

  public CommandArtifact doInvoke() throws Exception
  {
    // retreive the latest version of the action
    if (target.isMounted())
    {
      target.getComponentSpace().sync();
    }

    // The confirmation names iFNet only for SetIfnetPort; every other action is described as HTTP.
    int result = BDialog.confirm(getShell(), LEX.getText("WebService.confirmPortChange.title", new Object[] { (isIFNetPortAction()) ? "iFNet" : "HTTP"}),
                                             LEX.getText("WebService.confirmPortChange.message", new Object[] { (isIFNetPortAction()) ? "iFNet" : "HTTP"}));
    if (result != BDialog.YES) return null;

    BValue actionArg = null;
    BObject precision = null;
    if (isIFNetPortAction() || isHttpPortAction())
    {
      Property defaultValProperty = target.getProperty("port");
      // A copy of the port's numeric value seeds the editor, and the slot's precision facet,
      // defaulting to 0, is kept for the editor facets.
      actionArg = ((BStatusNumeric)target.get(defaultValProperty)).getValueValue().newCopy();
      precision =  target.getSlotFacets(defaultValProperty).get("precision", BInteger.make(0));
    }
    else if (isHTTPPortAction())
    {
      Property defaultValProperty = target.getProperty("httpPort");
      actionArg = ((BStatusNumeric)target.get(defaultValProperty)).getValueValue().newCopy();
      precision =  target.getSlotFacets(defaultValProperty).get("precision", BInteger.make(0));
    }
    else actionArg = target.getActionParameterDefault(action);

    // Without a starting value there is nothing to edit, so the command ends.
    if (actionArg == null) return null;
    BFacets facets  = target.getSlotFacets(action);
    // The port property's precision is added to the action facets, so the editor formats the value
    // with it.
    facets = BFacets.make(facets, "precision", precision.toDataValue());
    while (true)
    {
        String title = target.getDisplayName(action, null);

        try
        {
          Class clazz = Sys.loadClass("workbench", "javax.baja.workbench.fieldeditor.BWbFieldEditor");
          Method dialog = clazz.getMethod("dialog", new Class[] {BWidget.class, String.class, BObject.class, Context.class});
          actionArg = (BValue)dialog.invoke(null, new Object[] {getShell(), title, actionArg, facets});
          // Cancel ends the command; a value outside 1..65535, such as 0 or 70000, shows an error
          // and the loop prompts again.
          if (actionArg == null)
            return null;
          else if (((BDouble)actionArg).getDouble() < 1 || ((BDouble)actionArg).getDouble() > 65535)
          {
            BDialog.error(getShell(), LEX.get("WebService.portChangeError", "Incorrect port. Please input a value between 1 and 65535."));
          }
          else break;

        }
        catch(InvocationTargetException exception)
        {
            // An exception from the editor also shows the port error and prompts again.
            BDialog.error(getShell(), LEX.get("WebService.portChangeError", "Incorrect port. Please input a value between 1 and 65535."));
        }
    }

    // Only a BNanoBaseComponent target supplies a device extension; any other target gets the
    // controller-access error.
    BNe2DeviceExt nanoController = (target instanceof BNanoBaseComponent) ? ((BNanoBaseComponent)target).getNe2DeviceExt() : null;

    if (nanoController != null)
    {
      BNanoInvocationArg nanoInvocationArg = new BNanoInvocationArg((BNanoBaseComponent)target, action.asProperty(), actionArg, context);
      BResponseResults results = nanoController.syncNanoInvocation(nanoInvocationArg);

      // Only BResponseCode.ok counts as success; any other result is shown in the failure message.
      if (results.getResponseCode().equals(BResponseCode.ok))
        BDialog.info(getShell(), LEX.get("WebService.portChangeSuccess", "Port changed. Please restart device for the change to take effect."));
      else
        BDialog.error(getShell(), LEX.getText("WebService.portChangeInvocationFailure", new Object[] { results }));
    }
    else BDialog.error(getShell(), LEX.getText("WebService.controllerAccessFailure", new Object[] { "Cannot find nE2 Device Extension." }));

    return null;
  }

  /**
   * The three name checks differ only in letter case, and SetHTTPPort is the only one that reads
   * httpPort.
   */
  private boolean isHTTPPortAction()
  {
    return action.getName().equals("SetHTTPPort");
  }

  private boolean isHttpPortAction()
  {
    return action.getName().equals("SetHttpPort");
  }

  private boolean isIFNetPortAction()
  {
    return action.getName().equals("SetIfnetPort");
  }

  private final static Lexicon LEX = Lexicon.make(InvokePortChangeCommand.class);

}
