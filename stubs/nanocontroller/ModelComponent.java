// Stand-in for the nano (nE2) controller device: one component instance of its tree.
package nanocontroller;

import java.util.ArrayList;
import java.util.List;
import nanocontroller.ControllerModel.Kind;
import nanocontroller.ControllerModel.Range;
import nanocontroller.ControllerModel.Schema;
import nanocontroller.ControllerModel.Slot;

public final class ModelComponent
{
  public final ControllerModel model;
  public final int gid;
  public ModelComponent parent;  // changes on a move
  public final String name;
  public final Schema schema;
  public final long persistentId;
  final List<ModelComponent> children = new ArrayList<>();
  final Object[] values;
  final int[] flags;
  long stamp;
  final List<Tag> tags = new ArrayList<>();
  long tagsStamp = Long.MIN_VALUE;  // tick of the last tag change (MIN_VALUE = never tagged)

  /** A tag: namespace, name, nano flags (bit0 auto, bit1 read-only), type ("marker", "string", "number", "boolean") and value. */
  public static final class Tag
  {
    public final String namespace, name, type;
    public final long flags;
    public final Object value;
    Tag(String namespace, String name, long flags, String type, Object value)
    {
      this.namespace = namespace; this.name = name; this.flags = flags; this.type = type; this.value = value;
    }
  }

  ModelComponent(ControllerModel model, int gid, ModelComponent parent, String name, Schema schema, long persistentId)
  {
    this.model = model; this.gid = gid; this.parent = parent; this.name = name; this.schema = schema;
    this.persistentId = persistentId;
    values = new Object[schema.slots.size()];
    flags = new int[values.length];
    for( Slot s : schema.slots )
    {
      flags[s.id] = s.initialFlags();
      values[s.id] = defaultValue(s);
    }
  }

  private Object defaultValue(Slot s)
  {
    if( schema.defaults.containsKey(s.name) ) return check(s, schema.defaults.get(s.name), s.has("nullable"));
    switch( s.kind )
    {
      case BOOL: return false;
      case DOUBLE: case CHOICE: return 0.0;
      case STRING: return "";
      case RANGE: return s.rangeKeys()[0];
      case ENUMERATED:  // a range without keys refuses every number: null, which a nullable slot takes
        Range r = model.range(s.rangeId());
        if( r == null ) return 0.0;
        return r.keys.length > 0 ? r.keys[0] : null;
      default: return null;
    }
  }

  /** Adds a child; slotValues = name, value, name, value... */
  public ModelComponent add(String childName, String schemaName, Object... slotValues)
  {
    synchronized( model )
    {
      if( child(childName) != null ) throw new IllegalArgumentException("duplicate child " + childName);
      ModelComponent c = model.newComponent(this, childName, schemaName);
      for( int i = 0; i < slotValues.length; i += 2 ) c.set((String) slotValues[i], slotValues[i + 1]);
      children.add(c);
      model.structure.add(c.gid);
      return c;
    }
  }

  /** Removes this component and its subtree from the tree. */
  public void remove()
  {
    synchronized( model )
    {
      List<ModelComponent> subtree = new ArrayList<>();
      collect(subtree);
      for( ModelComponent c : subtree ) model.byGid.remove(c.gid);
      parent.children.remove(this);
      model.structure.add(-gid);
    }
  }

  /** Moves this component, with its subtree, under another; recorded as removed and added again (parents first). */
  public void moveTo(ModelComponent newParent)
  {
    synchronized( model )
    {
      parent.children.remove(this);
      parent = newParent;
      newParent.children.add(this);
      model.structure.add(-gid);
      List<ModelComponent> subtree = new ArrayList<>();
      collect(subtree);
      for( ModelComponent c : subtree ) model.structure.add(c.gid);
    }
  }

  /** Puts those children first, in that order; the others follow in their order. */
  public void reorder(List<ModelComponent> first)
  {
    synchronized( model )
    {
      List<ModelComponent> order = new ArrayList<>(first);
      for( ModelComponent c : children ) if( !order.contains(c) ) order.add(c);
      children.clear();
      children.addAll(order);
    }
  }

  public ModelComponent child(String childName)
  {
    synchronized( model )
    {
      for( ModelComponent c : children ) if( c.name.equals(childName) ) return c;
      return null;
    }
  }
  public List<ModelComponent> children() { synchronized( model ) { return new ArrayList<>(children); } }
  void collect(List<ModelComponent> out) { out.add(this); for( ModelComponent c : children ) c.collect(out); }
  public String path() { return parent == null ? name : parent.path() + "/" + name; }

  public Object get(String slot) { synchronized( model ) { return values[schema.slot(slot).id]; } }
  public Object get(int slotId) { synchronized( model ) { return values[slotId]; } }
  public int flags(String slot) { synchronized( model ) { return flags[schema.slot(slot).id]; } }

  /** Sets a value (device side: readonly does not apply); throws IllegalArgumentException on a bad value. */
  public void set(String slot, Object value) { set(schema.slot(slot), value); }

  void set(Slot s, Object value)
  {
    synchronized( model )
    {
      if( s.kind == Kind.ACTION || s.kind == Kind.VOID ) throw new IllegalArgumentException(s.name + " holds no value");
      Object v = check(s, value, s.has("nullable"));
      values[s.id] = v;
      changed();
    }
  }

  public void setFlags(String slot, int nanoFlags)
  {
    synchronized( model ) { flags[schema.slot(slot).id] = nanoFlags; changed(); }
  }

  void changed() { stamp = ++model.tick; }

  /** Adds a tag or replaces the one with the same namespace and name. */
  public void setTag(String namespace, String name, long nanoFlags, String type, Object value)
  {
    synchronized( model )
    {
      Tag t = new Tag(namespace, name, nanoFlags, type, value);
      int i = tagIndex(namespace, name);
      if( i < 0 ) tags.add(t);
      else tags.set(i, t);
      tagsChanged();
    }
  }

  public void removeTag(String namespace, String name)
  {
    synchronized( model ) { int i = tagIndex(namespace, name); if( i >= 0 ) { tags.remove(i); tagsChanged(); } }
  }

  /** The tag with that namespace and name, or null. */
  public Tag tag(String namespace, String name) { synchronized( model ) { int i = tagIndex(namespace, name); return i < 0 ? null : tags.get(i); } }
  public List<Tag> tags() { synchronized( model ) { return new ArrayList<>(tags); } }
  int tagIndex(String namespace, String name)
  {
    for( int i = 0; i < tags.size(); i++ ) if( tags.get(i).namespace.equals(namespace) && tags.get(i).name.equals(name) ) return i;
    return -1;
  }
  void tagsChanged() { changed(); tagsStamp = stamp; }

  /** Checks a value (or action argument) against a slot kind; returns it as stored (Double, Integer...). */
  Object check(Slot s, Object v, boolean nullable)
  {
    if( v == null )
    {
      if( nullable ) return null;
      throw new IllegalArgumentException(s.name + " is not nullable");
    }
    Kind k = s.kind;
    if( k == Kind.ACTION )  // the parameter type decides
    {
      String p = s.attr("action");
      k = p.equals("bool") ? Kind.BOOL : p.equals("string") ? Kind.STRING : !p.equals("double") ? Kind.VOID
        : s.has("enumerated") ? Kind.ENUMERATED : s.has("dynamicchoice") ? Kind.CHOICE : Kind.DOUBLE;
    }
    switch( k )
    {
      case BOOL: if( v instanceof Boolean ) return v; break;
      case STRING: if( v instanceof String ) return v; break;
      case DOUBLE: case CHOICE: if( v instanceof Number ) return ((Number) v).doubleValue(); break;
      case ENUMERATED:
        if( v instanceof Number )
        {
          double d = ((Number) v).doubleValue();
          Range r = model.range(s.rangeId());
          if( r == null || r.hasKey(d) ) return d;
          throw new IllegalArgumentException(d + " not in range " + s.rangeId());
        }
        break;
      case RANGE:
        if( v instanceof Number )
        {
          int i = ((Number) v).intValue();
          for( int key : s.rangeKeys() ) if( key == i && i == ((Number) v).doubleValue() ) return i;
          throw new IllegalArgumentException(v + " not in range of " + s.name);
        }
        break;
      default: break;
    }
    throw new IllegalArgumentException("bad value for " + s.name + " (" + k + "): " + v.getClass().getSimpleName());
  }

  @Override
  public String toString() { return path() + "#" + gid; }
}
