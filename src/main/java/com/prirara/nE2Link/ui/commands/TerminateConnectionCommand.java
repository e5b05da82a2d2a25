/*
 * Disconnects the Nano device extension given at construction; the label comes from this class's
 * lexicon under the TerminateConnectionCmd key, and no artifact is returned.
 */
package com.prirara.nE2Link.ui.commands;

import com.prirara.nE2Link.BNe2DeviceExt;

import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.util.Lexicon;

/**
 * TerminateConnectionCommand disconnects the given Nano device extension.
 *
 */
public class TerminateConnectionCommand extends Command
{

  public TerminateConnectionCommand(BWidget owner, BNe2DeviceExt controller)
  {
    super(owner, LEX, KEY_BASE);
    this.controller = controller;
  }
  
  @Override
  public CommandArtifact doInvoke() throws Exception
  {    
    // No confirmation or connection check comes before the disconnect.
    controller.disconnect();
    return null;
  }
  
  private BNe2DeviceExt controller;
  
  private static Lexicon LEX = Lexicon.make(TerminateConnectionCommand.class);
  private static String KEY_BASE = "TerminateConnectionCmd";
}
