package com.prirara.nE2Link.ui.commands;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoConfigComms;
import com.prirara.nE2Link.utils.BConnectionStatus;
import com.tridium.workbench.util.BReorderPad;

import java.util.ArrayList;

import javax.baja.sys.BComponent;
import javax.baja.sys.BIPropertyContainer;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.BWidgetShell;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.util.UiLexicon;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbShell;

/**
 * NanoReorderCommand shows a {@link BReorderPad} filtered to the Nano components
 * of the target and reorders its dynamic properties accordingly; the properties
 * left out of the pad keep their place in front of the Nano components.
 *
 */
public class NanoReorderCommand extends Command
{

  public NanoReorderCommand(BWidget owner, BComponent target)
  {
    this(owner, (BIPropertyContainer)target);
  }
  
  public NanoReorderCommand(BWidget owner, BIPropertyContainer target)
  {
    super(owner, UiLexicon.bajaui().module, "commands.reorder");
    this.component = target;
    filter = new NanoPropertyFilter();
  }
  
  public CommandArtifact doInvoke() throws Exception
  {
    //reordering is only possible while the device is connected
    if (!(component instanceof BNanoBaseComponent)) return null;
    // Targets that are not Nano components are ignored without a message.
    BNanoConfigComms comms = ((BNanoBaseComponent)component).getNe2DeviceExt().getConfig().getCommunicationSettings();
    comms.lease();
    
    // When not connected, the user is warned and the view refreshed.
    if (comms.getStatus().getOrdinal() != BConnectionStatus.CONNECTED)
    {
      BDialog.error(getOwner(), lex.get("deviceStatus.warning.notconnected"));
      ((BWbShell)getShell()).getRefreshCommand().invoke();           
      return null;
    }
    
    String title = UiLexicon.bajaui().getText("reorder.title");
    title += " " + component.getDisplayName(null);
    BReorderPad pad = new BReorderPad(component, filter);
    int r = BDialog.open(getOwner(), title, pad, BDialog.OK_CANCEL);
    if (r == BDialog.CANCEL)
      return null;
    
    Property[] newOrder = pad.newOrder();
    // The unfiltered dynamic properties go first and the pad's Nano order is appended after them,
    // so non-Nano properties keep their place in front.
    ArrayList<Property> dynProp = getDynamicPropertiesArray(component);
    for (Property prop: newOrder)
      dynProp.add(prop);
    
    BWidgetShell wsh = getShell();
    if (wsh != null) wsh.enterBusy();
    try
    {
      component.reorder(dynProp.toArray(new Property[dynProp.size()]), null);
    }
    finally
    {
      // Runs in finally so the shell leaves the busy state even if reorder throws.
      if (wsh != null) wsh.exitBusy();
    }
    return null;
  }
  
  ArrayList<Property> getDynamicPropertiesArray(BIPropertyContainer cont)
  {  
    ArrayList<Property> v = new ArrayList<Property>();       
    cont.loadSlots();
    SlotCursor<Property> c = cont.getProperties();
    while (c.next())
    {
      Property p = c.property();
      // Frozen properties are left out of the array; Nano properties are skipped because the pad
      // supplies them.
      if (!p.isFrozen() && !filter.include(cont, p))
        v.add(p);
    }
    return v;
  }
  
// Private field
 
  private BIPropertyContainer component;
  NanoPropertyFilter filter;
 
  // NanoPropertyFilter
  public static class NanoPropertyFilter extends BReorderPad.PropertyFilter
  {
    // selects the properties that can be reordered in the pad
    public boolean include(BIPropertyContainer comp, Property prop) 
    { 
      return prop.getType().is(BNanoBaseComponent.TYPE); 
    }
  }

  protected static final Lexicon lex = Lexicon.make(NanoReorderCommand.class);
}
