// Stand-in for the Niagara host API (javax.baja.sys): plain, single-VM, called members only.
package javax.baja.sys;

import com.tridium.sys.schema.NProperty;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.baja.naming.BISession;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.security.BPermissions;
import javax.baja.space.BComponentSpace;
import javax.baja.tag.Id;
import javax.baja.tag.Tags;
import javax.baja.user.BUser;

/**
 * A complex with dynamic slots, actions, a handle in a component space, a lifecycle
 * (started/stopped while mounted in a running station) and component events.
 */
public class BComponent extends BComplex implements BIPropertyContainer
{
  public static final Type TYPE = Sys.loadType(BComponent.class);

////////////////////////////////////////////////////////////////
// Dynamic slots
////////////////////////////////////////////////////////////////

  public Property add(String name, BValue v) { return add(name, v, 0, BFacets.NULL, null); }
  public Property add(String name, BValue v, Context cx) { return add(name, v, 0, BFacets.NULL, cx); }
  public Property add(String name, BValue v, int flags) { return add(name, v, flags, BFacets.NULL, null); }
  public Property add(String name, BValue v, int flags, Context cx) { return add(name, v, flags, BFacets.NULL, cx); }

  /**
   * Adds a dynamic property; a null name gets a name made from the value's type, a name ending in
   * "?" a unique name made from the rest.
   */
  public Property add(String name, BValue v, int flags, BFacets facets, Context cx)
  {
    if (v instanceof BComplex && ((BComplex) v).parent != null) throw new IllegalArgumentException("Value already parented: " + v.getType());
    if (v instanceof BComponent)
    {
      BComponent kid = (BComponent) v;
      if (!isChildLegal(kid)) throw new IllegalArgumentException("Illegal child " + kid.getType() + " for " + getType());
      if (!kid.isParentLegal(this)) throw new IllegalArgumentException("Illegal parent " + getType() + " for " + kid.getType());
    }
    NProperty p;
    synchronized (dyn)
    {
      if (name == null) name = autoName(v);
      else if (name.endsWith("?")) name = uniqueName(name.substring(0, name.length() - 1));
      else if (getSlot(name) != null) throw new IllegalArgumentException("Duplicate slot name " + name + " in " + getType());
      p = new NProperty(name, flags, facets == null ? BFacets.NULL : facets, v);
      dyn.add(p);
    }
    adopt(v, p);
    if (running) try { added(p, cx); } catch (RuntimeException e) { warn("added() failed in " + getSlotPath(), e); }
    fire(BComponentEvent.PROPERTY_ADDED, p, v, null, cx);
    return p;
  }

  private String autoName(BValue v)
  {
    String t = v.getType().getTypeName();
    return uniqueName(Character.toLowerCase(t.charAt(0)) + t.substring(1));
  }

  private String uniqueName(String base)
  {
    String n = base;
    for (int i = 1; getSlot(n) != null; i++) n = base + i;
    return n;
  }

  public void remove(String name) { remove(getProperty(name), null); }

  public void remove(Property p) { remove(p, null); }

  /** Removes the dynamic property holding this value. */
  public void remove(BComplex value)
  {
    if (value.getParent() != this) throw new IllegalArgumentException("Not a child of " + getSlotPath());
    remove(value.getPropertyInParent(), null);
  }

  public void remove(Property p, Context cx)
  {
    NProperty n = p == null ? null : dyn(p.getName());
    if (n == null) throw new IllegalArgumentException(p == null || !p.isFrozen() ? "No dynamic slot " + p : "Cannot remove frozen slot " + p);
    dyn.remove(n);
    release(n.value);
    if (running) try { removed(n, n.value, cx); } catch (RuntimeException e) { warn("removed() failed in " + getSlotPath(), e); }
    fire(BComponentEvent.PROPERTY_REMOVED, n, n.value, n.value, cx);
  }

  public void rename(Property p, String newName) { rename(p, newName, null); }

  public void rename(Property p, String newName, Context cx)
  {
    String old = p.getName();
    NProperty n = dyn(old);
    if (n == null) throw new IllegalArgumentException("No dynamic slot " + p);
    synchronized (dyn)
    {
      if (getSlot(newName) != null) throw new IllegalArgumentException("Duplicate slot name " + newName + " in " + getType());
      n.name = newName;
    }
    if (running) try { renamed(n, old, cx); } catch (RuntimeException e) { warn("renamed() failed in " + getSlotPath(), e); }
    fire(BComponentEvent.PROPERTY_RENAMED, n, n.value, null, cx);
  }

  /** Puts the given dynamic properties first, in that order; other dynamic properties follow. */
  public void reorder(Property[] order) { reorder(order, null); }

  public void reorder(Property[] order, Context cx)
  {
    List<NProperty> l = new ArrayList<>();
    for (Property p : order) { NProperty n = dyn(p.getName()); if (n != null && !l.contains(n)) l.add(n); }
    for (NProperty n : dyn) if (!l.contains(n)) l.add(n);
    synchronized (dyn) { dyn.clear(); dyn.addAll(l); }
    if (running) try { reordered(cx); } catch (RuntimeException e) { warn("reordered() failed in " + getSlotPath(), e); }
    fire(BComponentEvent.PROPERTY_REORDERED, null, null, null, cx);
  }

////////////////////////////////////////////////////////////////
// Actions
////////////////////////////////////////////////////////////////

  public BValue invoke(Action a, BValue arg) { return invoke(a, arg, null); }

  /**
   * Frozen actions call do&lt;Name&gt;(arg, cx) / (arg) / (cx) / (); a dynamic property holding a
   * BAction calls its invoke(this, arg). Checked exceptions come wrapped in ActionInvokeException.
   */
  public BValue invoke(Action a, BValue arg, Context cx)
  {
    if (!a.isFrozen()) return ((BAction) get(a.asProperty())).invoke(this, arg);
    idx(a);
    Method m = doMethod(getClass(), a.getName());
    if (m == null) throw new IllegalStateException("No do-method for action " + a + " in " + getClass().getName());
    Class<?>[] pt = m.getParameterTypes();
    Object[] args = new Object[pt.length];
    for (int i = 0; i < pt.length; i++) args[i] = pt[i] == Context.class ? cx : arg;
    try
    {
      Object r = m.invoke(this, args);
      return r instanceof BValue ? (BValue) r : null;
    }
    catch (InvocationTargetException e)
    {
      Throwable t = e.getCause();
      if (t instanceof RuntimeException) throw (RuntimeException) t;
      if (t instanceof Error) throw (Error) t;
      throw new ActionInvokeException(t);
    }
    catch (IllegalAccessException e)
    {
      throw new ActionInvokeException(e);
    }
  }

  /** A copy of the action's parameter default, or null. */
  public BValue getActionParameterDefault(Action a)
  {
    BValue d = a.isFrozen() ? a.getParameterDefault() : ((BAction) get(a.asProperty())).getParameterDefault();
    return d == null ? null : d.newCopy();
  }

  /** The do-method of an action: the most specific class wins, then the most parameters. */
  static Method doMethod(Class<?> c, String action)
  {
    String name = "do" + Character.toUpperCase(action.charAt(0)) + action.substring(1);
    for (; c != null; c = c.getSuperclass())
    {
      Method best = null;
      for (Method m : c.getDeclaredMethods())
        if (m.getName().equals(name) && m.getParameterCount() <= 2 && (best == null || m.getParameterCount() > best.getParameterCount())) best = m;
      if (best != null) { best.setAccessible(true); return best; }
    }
    return null;
  }

////////////////////////////////////////////////////////////////
// Callbacks (called while running)
////////////////////////////////////////////////////////////////

  public void started() throws Exception {}
  public void descendantsStarted() throws Exception {}
  public void stopped() throws Exception {}
  public void changed(Property p, Context cx) {}
  public void added(Property p, Context cx) {}
  public void removed(Property p, BValue oldValue, Context cx) {}
  public void renamed(Property p, String oldName, Context cx) {}
  public void reordered(Context cx) {}
  public void flagsChanged(Slot s, Context cx) {}
  public void facetsChanged(Slot s, Context cx) {}

  public boolean isChildLegal(BComponent child) { return true; }

  public boolean isParentLegal(BComponent parent) { return true; }

  public boolean isNavChild() { return true; }

////////////////////////////////////////////////////////////////
// Space, lifecycle
////////////////////////////////////////////////////////////////

  public BComponentSpace getComponentSpace() { return space; }

  public boolean isMounted() { return space != null; }

  public boolean isRunning() { return running; }

  public BOrd getHandleOrd() { return handle == 0 ? null : BOrd.make("h:" + Integer.toHexString(handle)); }

  public BOrd getNavOrd() { return space == null ? null : BOrd.make("station:|" + getSlotPath()); }

  public BOrd getSlotPathOrd() { return BOrd.make(getSlotPath().toString()); }

  public BOrd getOrdInSpace() { return getSlotPathOrd(); }

  /** Subscription is not needed in a single VM. */
  public void lease() {}

  public void lease(int depth) {}

  /** All for the station itself (no context or no user), else the user's. */
  public BPermissions getPermissions(Context cx)
  {
    BUser user = cx == null ? null : cx.getUser();
    return user == null ? BPermissions.all : user.getPermissionsFor(this);
  }

  static void mountTree(BComplex c, BComponentSpace s)
  {
    c.each(k -> { if (k.space == null) { k.space = s; k.handle = s.register(k); } });
  }

  static void startTree(BComplex c)
  {
    c.each(k -> {
      if (k.running) return;
      k.running = true;
      try { k.started(); } catch (Exception e) { warn("started() failed in " + k.getSlotPath(), e); }
    });
    c.each(k -> { try { k.descendantsStarted(); } catch (Exception e) { warn("descendantsStarted() failed in " + k.getSlotPath(), e); } });
  }

  static void stopTree(BComplex c)
  {
    c.each(k -> {
      if (k.running)
      {
        k.running = false;
        try { k.stopped(); } catch (Exception e) { warn("stopped() failed in " + k.getSlotPath(), e); }
      }
      if (k.space != null) { k.space.unregister(k); k.space = null; k.handle = 0; }
    });
  }

////////////////////////////////////////////////////////////////
// Tree
////////////////////////////////////////////////////////////////

  public BComponent getParentComponent() { return parent == null ? null : parent.owner(); }

  public BComponent[] getChildComponents() { return getChildren(BComponent.class); }

  /** Direct property values that are instances of cls, in slot order. */
  @SuppressWarnings("unchecked")
  public <T> T[] getChildren(Class<T> cls)
  {
    List<Object> l = new ArrayList<>();
    for (Property p : getPropertiesArray()) { BValue v = get(p); if (cls.isInstance(v)) l.add(v); }
    return l.toArray((T[]) Array.newInstance(cls, l.size()));
  }

  public String getDisplayName(Context cx) { String n = getName(); return n == null ? "station" : SlotPath.unescape(n); }

  public String getDisplayName(Slot s, Context cx) { return SlotPath.unescape(s.getName()); }

  public BIcon getIcon() { return ICON; }

  /** Tags are the METADATA properties named SlotPath.escape(id.getQName()). */
  public Tags tags()
  {
    return new Tags()
    {
      @Override
      public boolean contains(Id id) { return getTagSlot(id) != null; }
    };
  }

  private Slot getTagSlot(Id id)
  {
    Slot s = getSlot(SlotPath.escape(id.getQName()));
    return s != null && s.isProperty() && Flags.isMetadata(this, s) ? s : null;
  }

////////////////////////////////////////////////////////////////
// Events
////////////////////////////////////////////////////////////////

  void propertyChanged(Property p, BValue old, Context cx)
  {
    if (running) try { changed(p, cx); } catch (RuntimeException e) { warn("changed() failed in " + getSlotPath(), e); }
    fire(BComponentEvent.PROPERTY_CHANGED, p, get(p), old, cx);
    propagate(p, get(p), cx);
  }

  /** Fires a topic: subscribers get TOPIC_FIRED and the slots linked to it are driven. */
  public void fire(Topic t, BValue event, Context cx)
  {
    fire(BComponentEvent.TOPIC_FIRED, t, event, null, cx);
    propagate(t, event, cx);
  }

  /**
   * Links a property or topic of source to a slot of this: a change or firing invokes the target
   * action (with the value if it takes an argument), fires the target topic or sets the target property.
   */
  public void linkTo(String name, BComponent source, Slot sourceSlot, Slot targetSlot)
  {
    // In this stub the name argument is ignored and no link slot is added to this component: the
    // link is only kept in the source's private list, and the method returns nothing. In Niagara,
    // linkTo adds a BLink property with that name to this component and returns it.
    source.links.add(new Link(sourceSlot, this, targetSlot));
  }

  private void propagate(Slot s, BValue v, Context cx)
  {
    for (Link l : links)
    {
      if (l.src != s && (l.src.getName() == null || !l.src.getName().equals(s.getName()))) continue;
      if (l.dst instanceof Topic) l.target.fire((Topic) l.dst, v, cx);
      else if (l.dst.isAction()) l.target.invoke(l.dst.asAction(), l.dst.asAction().getParameterType() == null ? null : v, cx);
      else l.target.set(l.dst.asProperty(), v == null ? null : v.newCopy(), cx);
    }
  }

  private record Link(Slot src, BComponent target, Slot dst) {}

  /** No session: components here are never proxies of another VM. */
  public BISession getSession() { return null; }

  void slotEvent(int id, Slot s, Context cx)
  {
    if (running) try
    {
      if (id == BComponentEvent.FLAGS_CHANGED) flagsChanged(s, cx);
      else facetsChanged(s, cx);
    }
    catch (RuntimeException e) { warn("callback failed in " + getSlotPath(), e); }
    fire(id, s, s.isProperty() ? get(s.asProperty()) : null, null, cx);
  }

  void fire(int id, Slot s, BValue v, BValue old, Context cx)
  {
    if (subs.isEmpty()) return;
    BComponentEvent e = new BComponentEvent(id, this, s, v, old, cx);
    for (Subscriber sub : subs)
      if (sub.mask.includes(id)) try { sub.event(e); } catch (RuntimeException x) { warn("Subscriber failed on " + e, x); }
  }

  private static final BIcon ICON = BIcon.make("module://icons/x16/object.png");
  final List<Subscriber> subs = new CopyOnWriteArrayList<>();
  private final List<Link> links = new CopyOnWriteArrayList<>();
  BComponentSpace space;
  int handle;
  volatile boolean running;
}
