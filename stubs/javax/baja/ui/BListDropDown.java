// Stand-in for the Niagara host API (javax.baja.ui): plain, single-VM, called members only.
package javax.baja.ui;

import java.util.ArrayList;
import java.util.List;

/** A drop-down list of items with one selected index (-1: none). */
public class BListDropDown extends BWidget
{
  public Items getList() { return items; }

  public int getSelectedIndex() { return selectedIndex; }

  public void setSelectedIndex(int i) { selectedIndex = i; }

  public Object getSelectedItem() { return selectedIndex < 0 || selectedIndex >= items.list.size() ? null : items.list.get(selectedIndex); }

  /** The items shown. */
  public static class Items
  {
    public void addItem(Object item) { list.add(item); }

    public void removeAllItems() { list.clear(); }

    public Object getItem(int i) { return list.get(i); }

    public int getItemCount() { return list.size(); }

    final List<Object> list = new ArrayList<>();
  }

  private final Items items = new Items();
  private volatile int selectedIndex = -1;
}
