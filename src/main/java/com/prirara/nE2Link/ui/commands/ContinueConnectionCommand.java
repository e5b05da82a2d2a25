/*
 * Asks the device extension it was built with to start its auto-disconnect, with the command label
 * taken from the ExtendConnectionCmd lexicon key. It returns no artifact, so there is nothing to
 * undo.
 */
package com.prirara.nE2Link.ui.commands;

import com.prirara.nE2Link.BNe2DeviceExt;

import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.util.Lexicon;

public class ContinueConnectionCommand extends Command
{
    private static Lexicon LEX = Lexicon.make(ContinueConnectionCommand.class);

    private static String KEY_BASE = "ExtendConnectionCmd";

    private BNe2DeviceExt controller;

    public ContinueConnectionCommand(BWidget owner, BNe2DeviceExt controller)
    {
        super(owner, ContinueConnectionCommand.LEX, KEY_BASE);
        this.controller = controller;
    }

    public CommandArtifact doInvoke() throws Exception
    {
        this.controller.startAutoDisconnect();
        return null;
    }
}
