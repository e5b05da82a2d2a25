// Stand-in for the Niagara host API (javax.baja.sys): plain, single-VM, called members only.
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A frozen property or action, made by newProperty/newAction; named later from its static field. */
final class FrozenSlot implements Property, Action
{
  FrozenSlot(boolean action, int flags, BValue dflt, BFacets facets)
  {
    this.action = action;
    this.flags = flags;
    this.dflt = dflt;
    this.facets = facets == null ? BFacets.NULL : facets;
  }

  @Override public String getName() { return name; }
  @Override public int getDefaultFlags() { return flags; }
  @Override public BFacets getFacets() { return facets; }
  @Override public boolean isProperty() { return !action; }
  @Override public boolean isAction() { return action; }
  @Override public boolean isFrozen() { return true; }
  @Override public Property asProperty() { return this; }
  @Override public Action asAction() { return this; }
  @Override public Type getType() { return dflt == null ? null : dflt.getType(); }
  @Override public BValue getDefaultValue() { return dflt; }
  @Override public Type getParameterType() { return dflt == null ? null : dflt.getType(); }
  @Override public BValue getParameterDefault() { return dflt == null ? null : dflt.newCopy(); }

  @Override
  public Type getReturnType()
  {
    Method m = BComponent.doMethod(owner, name);
    return m != null && BObject.class.isAssignableFrom(m.getReturnType()) ? Sys.loadType(m.getReturnType()) : null;
  }

  @Override
  public String toString() { return name; }

  final boolean action;
  final int flags;
  final BValue dflt;
  final BFacets facets;
  String name;
  int index = -1;
  Class<?> owner;

  /** The frozen slots of a class: its superclass's slots, then its own static slot fields in declaration order. */
  static final class Table
  {
    static Table of(Class<?> c)
    {
      Table t = TABLES.get(c);
      if (t != null) return t;
      List<FrozenSlot> list = new ArrayList<>();
      if (BComplex.class.isAssignableFrom(c.getSuperclass())) list.addAll(Arrays.asList(of(c.getSuperclass()).slots));
      boolean complete = true;
      for (Field f : c.getDeclaredFields())
      {
        if (!Modifier.isStatic(f.getModifiers()) || !Slot.class.isAssignableFrom(f.getType())) continue;
        try
        {
          f.setAccessible(true);
          Object v = f.get(null);
          if (v == null) complete = false; // class still initialising
          if (!(v instanceof FrozenSlot)) continue;
          FrozenSlot s = (FrozenSlot) v;
          synchronized (s)
          {
            if (s.owner == null) { s.owner = c; s.name = f.getName(); s.index = list.size(); }
            else if (s.owner != c) continue;
          }
          list.add(s);
        }
        catch (IllegalAccessException e)
        {
          throw new IllegalStateException(e);
        }
      }
      t = new Table(list.toArray(new FrozenSlot[0]));
      if (complete) TABLES.put(c, t);
      return t;
    }

    Table(FrozenSlot[] slots)
    {
      this.slots = slots;
      for (FrozenSlot s : slots) byName.put(s.name, s);
    }

    final FrozenSlot[] slots;
    final Map<String, FrozenSlot> byName = new HashMap<>();
    private static final Map<Class<?>, Table> TABLES = new ConcurrentHashMap<>();
  }
}
