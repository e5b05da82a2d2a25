/*
 * Lets the user set the web order of Nano components in a tag reorder dialog. It then writes each
 * component's position into its web:order slot and syncs that tag to the controller. The command
 * does nothing unless its target is a Nano component. When the device is not connected, it shows a
 * warning and refreshes the view instead of opening the dialog. Components are handled one at a
 * time, so a failed sync reports an error for that component and the loop continues.
 */
package com.prirara.nE2Link.ui.commands;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoConfigComms;
import com.prirara.nE2Link.parser.binary.BResponseCode;
import com.prirara.nE2Link.parser.binary.BResponseResults;
import com.prirara.nE2Link.tagging.nanoTags.BSetOfNanoTags;
import com.prirara.nE2Link.ui.BTagReorderPad;
import com.prirara.nE2Link.utils.BConnectionStatus;

import javax.baja.naming.SlotPath;
import javax.baja.sys.BComponent;
import javax.baja.sys.BInteger;
import javax.baja.sys.Property;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.CommandArtifact;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.mgr.MgrController;

/**
 * NanoReorderTagsCommand allows the user to change the web order
 * of Nano components via a custom dialog that displays BTagReorderPad
 * and stores the new position in each component's "web:order" slot,
 * on the controller too.
 *
 */
public class NanoReorderTagsCommand extends MgrController.MgrCommand 
{
  private final BComponent component;
  
  public NanoReorderTagsCommand(BWidget owner, BComponent target)
  {
    super(owner, LEX, "WebOrderCommand");
    this.component = target;
    
  }
  
  public String getName()
  {
    return LEX.get("WebOrderCommand", "Web Order");
  }
  
  public int getFlags()
  {
    return 1 + 2 + 4 + 8;
  }
  
  @Override
  public CommandArtifact doInvoke() throws Exception
  {
    //reordering is only possible while the device is connected
    if (!(component instanceof BNanoBaseComponent)) return null;
    BNanoConfigComms comms = ((BNanoBaseComponent)component).getNe2DeviceExt().getConfig().getCommunicationSettings();
    // The settings are leased before their status is read.
    comms.lease();
    if (comms.getStatus().getOrdinal() != BConnectionStatus.CONNECTED)
    {
      BDialog.error(getOwner(), LEX.get("deviceStatus.warning.notconnected"));
      ((BWbShell)getShell()).getRefreshCommand().invoke();           
      return null;
    }

    String title = LEX.get("WebOrderTitle");
    BTagReorderPad pad = new BTagReorderPad(component);
    int r = BDialog.open(getOwner(), title, pad, BDialog.OK_CANCEL);
    if (r == BDialog.CANCEL)
      return null;
    
    BNanoBaseComponent[] newOrder = pad.newOrder();
    
    for (int i = 0; i < newOrder.length; i++)
    {
      // The slot name is escaped with SlotPath because it contains a colon; components without
      // this slot are skipped and keep their old value.
      Property webOrder = newOrder[i].getProperty(SlotPath.escape("web:order"));
      if(null != webOrder)
      {
        // The position in the pad's list becomes the value, so the first component gets 0 and the
        // second 1.
        newOrder[i].set(webOrder, BInteger.make(i));
        BResponseResults res = newOrder[i].getNe2DeviceExt().syncNanoTags(newOrder[i], BSetOfNanoTags.make(newOrder[i], webOrder).getSerializableForm());
        // The local value is already set when a sync fails; the dialog only reports the response.
        if (!res.getResponseCode().equals(BResponseCode.ok)) BDialog.error(getOwner(), title, res.toString());
      }
    }

    return null;
  }
  
  protected static final Lexicon LEX = Lexicon.make(NanoReorderTagsCommand.class);
}
