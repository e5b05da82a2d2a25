// Stand-in for the Niagara host API (com.tridium.workbench): plain, single-VM, called members only.
package com.tridium.workbench.util;

import java.util.ArrayList;
import java.util.List;
import javax.baja.sys.BIPropertyContainer;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.ui.BWidget;

/** Lets the user reorder the dynamic properties of a container that the filter includes. */
public class BReorderPad extends BWidget
{
  /** Which properties the pad shows. */
  public static class PropertyFilter
  {
    public boolean include(BIPropertyContainer container, Property prop) { return true; }
  }

  public BReorderPad(BIPropertyContainer container, PropertyFilter filter)
  {
    container.loadSlots();
    for (SlotCursor<Property> c = container.getProperties(); c.next(); )
      if (!c.property().isFrozen() && filter.include(container, c.property())) order.add(c.property());
  }

  /** Moves an entry to another place, as the user does. */
  public void move(int from, int to) { order.add(to, order.remove(from)); }

  /** The properties in the order the user left them. */
  public Property[] newOrder() { return order.toArray(new Property[0]); }

  private final List<Property> order = new ArrayList<>();
}
