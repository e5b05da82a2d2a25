// Stand-in for the Niagara host API (javax.baja.sys): plain, single-VM, called members only.
package javax.baja.sys;

import javax.baja.agent.AgentList;
import javax.baja.data.BIDataValue;

/** Root of all B-objects. */
public abstract class BObject
{
  public Type getType() { return Sys.loadType(getClass()); }

  public <T> T as(Class<T> cls) { return cls.cast(this); }

  public BComponent asComponent() { return (BComponent) this; }

  public BValue asValue() { return (BValue) this; }

  /** Agents registered (@AgentOn) on this object's type and its supertypes, most specific first. */
  public AgentList getAgents(Context cx) { return AgentList.forType(getType()); }

  public String getTypeDisplayName(Context cx) { return getType().getDisplayName(cx); }

  /** This object as a data value (the simples that are data values). */
  public BIDataValue toDataValue() { return (BIDataValue) this; }

  public String toString(Context cx) { return getType().toString(); }

  @Override
  public String toString() { return toString(null); }
}
