// Stand-in for the Niagara host API (javax.baja.sys): plain, single-VM, called members only.
package javax.baja.sys;

/** A change on a component, delivered synchronously to its subscribers. */
public final class BComponentEvent extends BObject
{
  public static final int PROPERTY_CHANGED = 0;
  public static final int PROPERTY_ADDED = 1;
  public static final int PROPERTY_REMOVED = 2;
  public static final int PROPERTY_RENAMED = 3;
  public static final int PROPERTY_REORDERED = 4;
  public static final int TOPIC_FIRED = 5;
  public static final int FLAGS_CHANGED = 6;
  public static final int FACETS_CHANGED = 7;

  BComponentEvent(int id, BComponent source, Slot slot, BValue value, BValue old, Context cx)
  {
    this.id = id;
    this.source = source;
    this.slot = slot;
    this.value = value;
    this.old = old;
    this.cx = cx;
  }

  public int getId() { return id; }
  public BComponent getSourceComponent() { return source; }
  public Slot getSlot() { return slot; }
  public String getSlotName() { return slot == null ? null : slot.getName(); }
  /** The slot's value: new (changed, added, flags, facets) or removed. */
  public BValue getValue() { return value; }
  public BValue getOldValue() { return old; }
  public Context getContext() { return cx; }

  /** The event's value for its own slot (also for a removed one), else the source's current value. */
  public BValue get(Property p) { return slot != null && p.getName().equals(slot.getName()) ? value : source.get(p); }

  @Override
  public String toString(Context c) { return "event " + id + " " + getSlotName() + " on " + source.getSlotPath(); }

  private final int id;
  private final BComponent source;
  private final Slot slot;
  private final BValue value, old;
  private final Context cx;
}
