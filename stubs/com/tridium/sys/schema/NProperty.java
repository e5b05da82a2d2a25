// Stand-in for the Niagara host API (com.tridium.sys.schema): plain, single-VM, called members only.
package com.tridium.sys.schema;

import javax.baja.sys.Action;
import javax.baja.sys.BAction;
import javax.baja.sys.BFacets;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Type;

/**
 * A dynamic property of one complex; {@code value} is its live value. When the value is a
 * BAction the slot is an action too.
 */
public final class NProperty implements Property, Action
{
  public NProperty(String name, int flags, BFacets facets, BValue value)
  {
    this.name = name;
    this.flags = flags;
    this.facets = facets;
    this.value = value;
  }

  @Override public String getName() { return name; }
  @Override public int getDefaultFlags() { return flags; }
  @Override public BFacets getFacets() { return facets; }
  @Override public boolean isProperty() { return true; }
  @Override public boolean isAction() { return value instanceof BAction; }
  @Override public boolean isFrozen() { return false; }
  @Override public Property asProperty() { return this; }
  @Override public Action asAction() { return this; }
  @Override public Type getType() { return value == null ? null : value.getType(); }
  @Override public BValue getDefaultValue() { return value; }
  @Override public Type getParameterType() { return ((BAction) value).getParameterType(); }
  @Override public BValue getParameterDefault() { return ((BAction) value).getParameterDefault(); }
  @Override public Type getReturnType() { return ((BAction) value).getReturnType(); }

  @Override
  public String toString() { return name; }

  public volatile String name;
  public volatile int flags;
  public volatile BFacets facets;
  public volatile BValue value;
}
