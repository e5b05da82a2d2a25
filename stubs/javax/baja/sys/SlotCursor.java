// Stand-in for the Niagara host API (javax.baja.sys): plain, single-VM, called members only.
package javax.baja.sys;

import java.util.List;

/** Walks the slots of a complex. */
public final class SlotCursor<T extends Slot>
{
  SlotCursor(BComplex owner, List<T> slots) { this.owner = owner; this.slots = slots; }

  public boolean next() { return ++i < slots.size(); }

  /** Advances to the next property whose value is a component. */
  public boolean nextComponent()
  {
    while (next()) if (slot().isProperty() && get() instanceof BComponent) return true;
    return false;
  }

  public T slot() { return slots.get(i); }

  public Property property() { return slot().asProperty(); }

  public BValue get() { return owner.get(property()); }

  private final BComplex owner;
  private final List<T> slots;
  private int i = -1;
}
