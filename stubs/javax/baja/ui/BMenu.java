// Stand-in for the Niagara host API (javax.baja.ui): plain, single-VM, called members only.
package javax.baja.ui;

import java.util.ArrayList;
import java.util.List;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.ui.menu.BIMenuItem;

/** A menu: its items are its child slots, in order. */
public class BMenu extends BWidget
{
  public BMenu() { this(null); }

  public BMenu(String text) { this.text = text; }

  public String getText() { return text; }

  public BMenuItem add(String name, Command c)
  {
    BMenuItem i = new BMenuItem(c);
    add(name, i);
    return i;
  }

  public BIMenuItem getItem(String name)
  {
    BValue v = get(name);
    return v instanceof BIMenuItem ? (BIMenuItem) v : null;
  }

  public BIMenuItem removeItem(String name)
  {
    BIMenuItem i = getItem(name);
    if (i != null) remove(name);
    return i;
  }

  /** The items with a command or a submenu (separators left out). */
  public BMenuItem[] getMenuItems() { return getChildren(BMenuItem.class); }

  public void reorderToTop(Property p) { reorder(new Property[] {p}); }

  /** Drops separators at the start, at the end and after another separator. */
  public void removeConsecutiveSeparators()
  {
    List<Property> keep = new ArrayList<>();
    for (Property p : getDynamicPropertiesArray())
      if (!(get(p) instanceof BSeparator) || !keep.isEmpty() && !(get(keep.get(keep.size() - 1)) instanceof BSeparator)) keep.add(p);
    if (!keep.isEmpty() && get(keep.get(keep.size() - 1)) instanceof BSeparator) keep.remove(keep.size() - 1);
    for (Property p : getDynamicPropertiesArray()) if (!keep.contains(p)) remove(p);
  }

  private final String text;
}
