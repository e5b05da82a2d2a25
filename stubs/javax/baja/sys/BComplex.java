// Stand-in for the Niagara host API (javax.baja.sys): plain, single-VM, called members only.
package javax.baja.sys;

import com.tridium.sys.schema.NProperty;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.baja.naming.SlotPath;

/**
 * A value made of slots: frozen ones from the class's static newProperty/newAction fields and
 * dynamic ones (held in NProperty objects). Complex values have at most one parent.
 */
public abstract class BComplex extends BValue
{
  protected BComplex()
  {
    table = FrozenSlot.Table.of(getClass());
    FrozenSlot[] s = table.slots;
    fv = new BValue[s.length];
    ff = new int[s.length];
    for (int i = 0; i < s.length; i++)
    {
      ff[i] = s[i].flags;
      if (s[i].action) continue;
      fv[i] = s[i].dflt instanceof BComplex ? s[i].dflt.newCopy() : s[i].dflt;
      adopt(fv[i], s[i]);
    }
  }

////////////////////////////////////////////////////////////////
// Frozen slot factories
////////////////////////////////////////////////////////////////

  protected static Property newProperty(int flags, BValue def, BFacets facets) { return new FrozenSlot(false, flags, def, facets); }
  protected static Property newProperty(int flags, boolean def, BFacets facets) { return newProperty(flags, BBoolean.make(def), facets); }
  protected static Property newProperty(int flags, int def, BFacets facets) { return newProperty(flags, BInteger.make(def), facets); }
  protected static Property newProperty(int flags, long def, BFacets facets) { return newProperty(flags, BLong.make(def), facets); }
  protected static Property newProperty(int flags, double def, BFacets facets) { return newProperty(flags, BDouble.make(def), facets); }
  protected static Property newProperty(int flags, String def, BFacets facets) { return newProperty(flags, BString.make(def), facets); }
  protected static Action newAction(int flags, BValue paramDefault, BFacets facets) { return new FrozenSlot(true, flags, paramDefault, facets); }
  protected static Action newAction(int flags, BFacets facets) { return newAction(flags, null, facets); }

////////////////////////////////////////////////////////////////
// Slots
////////////////////////////////////////////////////////////////

  public Slot getSlot(String name)
  {
    FrozenSlot f = table.byName.get(name);
    return f != null ? f : dyn(name);
  }

  public Property getProperty(String name)
  {
    Slot s = getSlot(name);
    return s != null && s.isProperty() ? s.asProperty() : null;
  }

  public Action getAction(String name)
  {
    Slot s = getSlot(name);
    return s != null && s.isAction() ? s.asAction() : null;
  }

  /** Frozen slots first (declaration order, superclass first), then dynamic slots. */
  public Slot[] getSlotsArray()
  {
    List<Slot> l = new ArrayList<>(Arrays.asList(table.slots));
    l.addAll(dyn);
    return l.toArray(new Slot[0]);
  }

  public Property[] getPropertiesArray()
  {
    return Arrays.stream(getSlotsArray()).filter(Slot::isProperty).toArray(Property[]::new);
  }

  public Property[] getDynamicPropertiesArray() { return dyn.toArray(new Property[0]); }

  public Action[] getActionsArray()
  {
    return Arrays.stream(getSlotsArray()).filter(Slot::isAction).toArray(Action[]::new);
  }

  public SlotCursor<Property> getProperties() { return new SlotCursor<>(this, Arrays.asList(getPropertiesArray())); }

  /** Slots are always loaded here. */
  public void loadSlots() {}

////////////////////////////////////////////////////////////////
// Values
////////////////////////////////////////////////////////////////

  public BValue get(Property p)
  {
    if (p.isFrozen()) return fv[idx(p)];
    NProperty n = dyn(p.getName());
    return n == null ? null : n.value;
  }

  /** The value of the named property, or null if there is none. */
  public BValue get(String name)
  {
    Property p = getProperty(name);
    return p == null ? null : get(p);
  }

  public String getString(Property p) { return ((BString) get(p)).getString(); }
  public int getInt(Property p) { return ((BNumber) get(p)).getInt(); }
  public long getLong(Property p) { return ((BNumber) get(p)).getLong(); }
  public double getDouble(Property p) { return ((BNumber) get(p)).getDouble(); }
  public boolean getBoolean(Property p) { return ((BBoolean) get(p)).getBoolean(); }

  public void setString(Property p, String v, Context cx) { set(p, BString.make(v), cx); }
  public void setInt(Property p, int v, Context cx) { set(p, BInteger.make(v), cx); }
  public void setLong(Property p, long v, Context cx) { set(p, BLong.make(v), cx); }
  public void setDouble(Property p, double v, Context cx) { set(p, BDouble.make(v), cx); }
  public void setBoolean(Property p, boolean v) { set(p, BBoolean.make(v), null); }
  public void setBoolean(Property p, boolean v, Context cx) { set(p, BBoolean.make(v), cx); }

  public void set(String name, BValue v) { set(name, v, null); }

  public void set(String name, BValue v, Context cx)
  {
    Property p = getProperty(name);
    if (p == null) throw new IllegalArgumentException("No property " + name + " in " + getType());
    set(p, v, cx);
  }

  public void set(Property p, BValue v) { set(p, v, null); }

  /** Sets the value, re-parents complex values and fires changed (up to the owning component). */
  public void set(Property p, BValue v, Context cx)
  {
    BValue old;
    Property slot = p;
    if (p.isFrozen())
    {
      int i = idx(p);
      old = fv[i];
      checkFree(v, old);
      fv[i] = v;
    }
    else
    {
      NProperty n = dyn(p.getName());
      if (n == null) throw new IllegalArgumentException("No property " + p + " in " + getType());
      slot = n;
      old = n.value;
      checkFree(v, old);
      n.value = v;
    }
    if (old != v)
    {
      release(old);
      adopt(v, slot);
    }
    changed0(slot, old, cx);
  }

////////////////////////////////////////////////////////////////
// Flags and facets (per instance)
////////////////////////////////////////////////////////////////

  public int getFlags(Slot s)
  {
    return s.isFrozen() ? ff[idx(s)] : dynOf(s).flags;
  }

  public void setFlags(Slot s, int flags) { setFlags(s, flags, null); }

  public void setFlags(Slot s, int flags, Context cx)
  {
    if (s.isFrozen()) ff[idx(s)] = flags;
    else dynOf(s).flags = flags;
    if (this instanceof BComponent) ((BComponent) this).slotEvent(BComponentEvent.FLAGS_CHANGED, s, cx);
  }

  public BFacets getSlotFacets(Slot s)
  {
    return s.isFrozen() ? s.getFacets() : dynOf(s).facets;
  }

  /** Facets of a dynamic slot. */
  public void setFacets(Slot s, BFacets facets) { setFacets(s, facets, null); }

  public void setFacets(Slot s, BFacets facets, Context cx)
  {
    if (s.isFrozen()) throw new IllegalArgumentException("Cannot set facets of frozen slot " + s);
    dynOf(s).facets = facets == null ? BFacets.NULL : facets;
    if (this instanceof BComponent) ((BComponent) this).slotEvent(BComponentEvent.FACETS_CHANGED, s, cx);
  }

////////////////////////////////////////////////////////////////
// Tree
////////////////////////////////////////////////////////////////

  public BComplex getParent() { return parent; }

  public Property getPropertyInParent() { return pip; }

  public String getName() { return pip == null ? null : pip.getName(); }

  /** Path of names from the top of this tree (the space root when mounted). */
  public SlotPath getSlotPath()
  {
    StringBuilder sb = new StringBuilder();
    for (BComplex c = this; c.parent != null; c = c.parent) sb.insert(0, "/" + c.getName());
    return new SlotPath(sb.length() == 0 ? "/" : sb.toString());
  }

////////////////////////////////////////////////////////////////
// Copy and compare
////////////////////////////////////////////////////////////////

  /** Deep copy: frozen and dynamic properties, per-instance flags, dynamic facets. */
  @Override
  public BValue newCopy()
  {
    BComplex c;
    try
    {
      Constructor<? extends BComplex> k = getClass().getDeclaredConstructor();
      k.setAccessible(true);
      c = k.newInstance();
    }
    catch (ReflectiveOperationException e)
    {
      throw new IllegalStateException("No no-arg constructor in " + getClass().getName(), e);
    }
    for (int i = 0; i < fv.length; i++)
    {
      c.ff[i] = ff[i];
      if (table.slots[i].action) continue;
      BValue v = copy(fv[i]);
      c.fv[i] = v;
      c.adopt(v, table.slots[i]);
    }
    c.dyn.clear();
    for (NProperty n : dyn)
    {
      NProperty m = new NProperty(n.name, n.flags, n.facets, copy(n.value));
      c.dyn.add(m);
      c.adopt(m.value, m);
    }
    return c;
  }

  @Override
  public boolean equivalent(Object o)
  {
    if (o == null || o.getClass() != getClass()) return false;
    BComplex c = (BComplex) o;
    if (!Arrays.equals(ff, c.ff) || dyn.size() != c.dyn.size()) return false;
    for (int i = 0; i < fv.length; i++) if (!eq(fv[i], c.fv[i])) return false;
    for (int i = 0; i < dyn.size(); i++)
    {
      NProperty a = dyn.get(i), b = c.dyn.get(i);
      if (!a.name.equals(b.name) || a.flags != b.flags || !a.facets.equals(b.facets) || !eq(a.value, b.value)) return false;
    }
    return true;
  }

////////////////////////////////////////////////////////////////
// Internals
////////////////////////////////////////////////////////////////

  private static BValue copy(BValue v) { return v == null ? null : v.newCopy(); }

  private static boolean eq(BValue a, BValue b) { return a == null ? b == null : a.equivalent(b); }

  int idx(Slot s)
  {
    int i = ((FrozenSlot) s).index;
    if (i < 0 || i >= table.slots.length || table.slots[i] != s) throw new IllegalArgumentException(s + " is not a slot of " + getType());
    return i;
  }

  NProperty dyn(String name)
  {
    for (NProperty n : dyn) if (n.name.equals(name)) return n;
    return null;
  }

  private NProperty dynOf(Slot s)
  {
    NProperty n = dyn(s.getName());
    if (n == null) throw new IllegalArgumentException("No slot " + s + " in " + getType());
    return n;
  }

  private static void checkFree(BValue v, BValue old)
  {
    if (v != old && v instanceof BComplex && ((BComplex) v).parent != null) throw new IllegalArgumentException("Value already parented: " + v.getType());
  }

  /** The nearest component at or above this. */
  BComponent owner()
  {
    BComplex c = this;
    while (c != null && !(c instanceof BComponent)) c = c.parent;
    return (BComponent) c;
  }

  /** Parents a complex value under this; mounts and starts its components if this tree is mounted/running. */
  void adopt(BValue v, Property p)
  {
    if (!(v instanceof BComplex)) return;
    BComplex c = (BComplex) v;
    c.parent = this;
    c.pip = p;
    BComponent o = owner();
    if (o != null && o.space != null) BComponent.mountTree(c, o.space);
    if (o != null && o.running) BComponent.startTree(c);
  }

  void release(BValue v)
  {
    if (!(v instanceof BComplex) || ((BComplex) v).parent != this) return;
    BComplex c = (BComplex) v;
    BComponent.stopTree(c);
    c.parent = null;
    c.pip = null;
  }

  void changed0(Property p, BValue old, Context cx)
  {
    if (this instanceof BComponent) ((BComponent) this).propertyChanged(p, old, cx);
    else if (parent != null) parent.changed0(pip, this, cx);
  }

  /** Visits every component at or below this, parents first. */
  void each(Consumer<BComponent> f)
  {
    if (this instanceof BComponent) f.accept((BComponent) this);
    for (BValue v : fv) if (v instanceof BComplex) ((BComplex) v).each(f);
    for (NProperty n : dyn) if (n.value instanceof BComplex) ((BComplex) n.value).each(f);
  }

  static void warn(String what, Throwable t) { LOG.log(Level.WARNING, what, t); }

  private static final Logger LOG = Logger.getLogger("baja");
  final FrozenSlot.Table table;
  final BValue[] fv;
  final int[] ff;
  final List<NProperty> dyn = new CopyOnWriteArrayList<>();
  BComplex parent;
  Property pip;
}
