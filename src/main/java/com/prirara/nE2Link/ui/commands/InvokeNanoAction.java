/*
 * Invokes an action on a component after syncing it, with an optional confirmation and an argument
 * prompt. doInvoke re-reads the action by name, confirms when the action's flags require it, then
 * fills the argument from the given value or from the workbench field-editor dialog before calling
 * target.invoke. An action displayed as "Change Password" takes its own loop. There, an accepted
 * value must first pass the device extension's verifyPasswordChange, and some failures disconnect
 * that extension.
 */
package com.prirara.nE2Link.ui.commands;

import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.security.BNanoUser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.baja.sys.Action;
import javax.baja.sys.ActionInvokeException;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.commands.InvokeActionCommand;
import javax.baja.ui.util.UiLexicon;
import javax.baja.util.Lexicon;

public class InvokeNanoAction
    extends InvokeActionCommand
{

    /**
     * The fields are kept here because doInvoke reads and replaces these private copies.
     */
    public InvokeNanoAction(BWidget owner, BComponent target, Action action) {
		super(owner, target, action);
		this.target = target;
		this.action = action;
	}
   

public InvokeNanoAction(BWidget owner, BComponent target, Action action,
			BValue actionArg) {
		super(owner, target, action, actionArg);
		this.target = target;
		this.action = action;
		this.actionArg = actionArg;
	}


    public CommandArtifact doInvoke() throws Exception
    {
    	
  	  // retreive the latest version of the action
  	  if (target.isMounted()){
  		  // Syncing first lets the lookup below return the action slot as it currently is,
  		  // including its facets.
  		  target.getComponentSpace().sync();
  	  }
    	// Re-fetching by name picks up the synced slot, so the confirm facet and the parameter
    	// default are current.
    	action = target.getAction(action.getName()); 
        // invoke confirm
        if (Flags.isConfirmRequired(target, action))
        {
        	  String header = target.getDisplayName(action, null);
              // A missing facet, or a value of "true" or empty, falls back to the generic lexicon
              // prompt; any other value is used as the prompt text.
              String title = action.getFacets().gets("nano_attr_confirmrequired", "");
              if (title.equals("true")) title= "";
              if (title.equals("")) title = UiLexicon.bajaui().getText("invoke.confirm", new Object[] {action.getName()});
            // Any answer but YES abandons the command before any argument prompt.
            if (BDialog.confirm(getShell(), header, title) != BDialog.YES)
                return null;
        }

       String title = target.getDisplayName(action, null);
        
       BValue arg = actionArg;
        // Change Password takes its own branch below, with its argument or without.
        if (arg == null && !title.equals("Change Password"))
        {
            // The default parameter seeds the editor; an action whose default is null is invoked
            // directly with a null argument.
            arg = target.getActionParameterDefault(action);
            if (arg != null)
            {
            	// Re-prompts only when the editor reports CannotSaveException. Any other error
            	// shows a message, and the action is not invoked.
            	while(true)
            	{
                    BFacets facets = target.getSlotFacets(action);
                    try
                    {
                    	// The field editor is loaded by name from the workbench module and called
                    	// through reflection; its dialog returns null on cancel, which ends the
                    	// command without invoking.
                    	Class clazz = Sys.loadClass("workbench", "javax.baja.workbench.fieldeditor.BWbFieldEditor");
                        Method dialog = clazz.getMethod("dialog", new Class[] {BWidget.class, String.class, BObject.class, Context.class});
                        arg = (BValue)dialog.invoke(null, new Object[] {getShell(), title, arg, facets});
                        if (arg == null) return null;
                    	break;

                    }
                    catch(Throwable t)
                    {
                        Throwable e = t;
                        // Reflection wraps the editor's own exception, so it is unwrapped before
                        // its class name is compared.
                        if (t instanceof InvocationTargetException)
                            e = ((InvocationTargetException)t).getTargetException();

                        String inputError = UiLexicon.bajaui().getText("invoke.input.error");
                        if (e.getClass().getName().equals("javax.baja.workbench.CannotSaveException"))
                        {
                            BDialog.error(getShell(), title, inputError + "  " + e.getMessage(), e);
                            continue;
                        }

                        BDialog.error(getShell(), title, inputError, e);
                        return null;
                    }
            		
            	}
            }
            
        }
        else
        {
        	// Taken when the action's display name is exactly "Change Password".
        	if (title.equals("Change Password"))
        	{
        		
        		// Starts from the action's default parameter, replacing any argument passed in.
        		arg = target.getActionParameterDefault(action);
        		// The loop shows the editor again after an InvocationTargetException or an
        		// ActionInvokeException; acceptance breaks out, while a cancel or any other
        		// exception returns.
        		while(true)
        		{
                    BFacets facets = target.getSlotFacets(action);
                	Class clazz = Sys.loadClass("workbench", "javax.baja.workbench.fieldeditor.BWbFieldEditor");
                    Method dialog = clazz.getMethod("dialog", new Class[] {BWidget.class, String.class, BObject.class, Context.class});
                    try
                    {
                    BValue res = (BValue)dialog.invoke(null, new Object[] {getShell(), title, arg, facets});
                      // On acceptance the device extension verifies the change, which is then
                      // made with the entered password.
                      if (res != null)
                      {
                    	  BNe2DeviceExt controller = ((BNanoUser)target).getNe2DeviceExt();
                    	  // The verification is invoked with a null argument before the change
                    	  // itself is made by the final invoke.
                    	  controller.invoke(BNe2DeviceExt.verifyPasswordChange, null);
                    	  arg = res;
                    	  break;
                      }else{
                    	  // A cancel from the menu (no argument passed in) changes nothing; with an
                    	  // argument passed in it shows the failure message and disconnects.
                    	  if (actionArg!= null)
                    	  {
                              BDialog.open(getShell(), LEX.getText("Ne2DeviceExt.passwordChangeFailed.title"), 
                                      LEX.getText("Ne2DeviceExt.passwordChangeFailed.message"), 
                                      BDialog.OK);
                    	  
                    	  ((BNanoUser)target).getNe2DeviceExt().disconnect();               	  
                    	  }

                    	  return null;
                      }
                    }
                    catch(InvocationTargetException ex)
                    {

                        // The editor's message is shown, then the loop prompts again.
                        BDialog.open(getShell(), "Error", ex.getTargetException().getMessage(), BDialog.OK);
                    	
                    }catch(ActionInvokeException ex)
                    {
                              // An ActionInvokeException, such as one raised by
                              // verifyPasswordChange, shows the empty-password message and
                              // disconnects, and the loop then prompts again.
                              BDialog.open(getShell(), LEX.getText("Ne2DeviceExt.passwordChangeFailed.title"), 
                                      LEX.getText("Ne2DeviceExt.passwordChangeFailed.empty"), 
                                      BDialog.OK);
                    	  
                    	  ((BNanoUser)target).getNe2DeviceExt().disconnect();               	  
                    }       		
                    catch(Exception ex){
                    	BDialog.error(getShell(), title, ex.getMessage(), ex);
                    	return null;
                    }
        		}
        	}
        }
        // Every path that did not return reaches here and invokes with a null context.
        target.invoke(action, arg, null);
        return null;
    }
    
    private BComponent target;

    private Action action;

    private BValue actionArg;
    /**
     * This lexicon is made from BNe2DeviceExt, so the password-change keys are looked up in that
     * class's module.
     */
    protected static final Lexicon LEX = Lexicon.make(BNe2DeviceExt.class);
}
