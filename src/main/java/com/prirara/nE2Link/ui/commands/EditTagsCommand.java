/*
 * Opens BEditNanoTagDialog on the target component in the owning workbench shell, using the label
 * from the "EditNanoTagsDialog.command" lexicon entry as the dialog title.
 */
package com.prirara.nE2Link.ui.commands;

import com.prirara.nE2Link.ui.tagging.BEditNanoTagDialog;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.util.UiLexicon;
import javax.baja.workbench.BWbShell;

public class EditTagsCommand extends Command
{
    BComponent target;
    
    public EditTagsCommand(BWidget owner, BComponent target)
    {
        super(owner, UiLexicon.makeUiLexicon(Sys.getModuleForClass(EditTagsCommand.class)), "EditNanoTagsDialog.command");
        this.target = target; 
    }

    public CommandArtifact doInvoke()
    {
        // Any failure, including the cast of the shell, is only printed, and the command returns
        // null either way.
        try
        {
            BWbShell shell = (BWbShell)getShell();
            BEditNanoTagDialog.open(shell, getLabel(), target);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
