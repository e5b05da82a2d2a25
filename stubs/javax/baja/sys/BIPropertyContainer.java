// Stand-in for the Niagara host API (javax.baja.sys): plain, single-VM, called members only.
package javax.baja.sys;

/** Something whose properties can be listed and reordered (components). */
public interface BIPropertyContainer
{
  void loadSlots();

  SlotCursor<Property> getProperties();

  String getDisplayName(Context cx);

  void reorder(Property[] order, Context cx);
}
