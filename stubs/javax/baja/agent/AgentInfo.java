// Stand-in for the Niagara host API (javax.baja.agent): plain, single-VM, called members only.
package javax.baja.agent;

import javax.baja.sys.Context;
import javax.baja.sys.Type;

/** An agent (view, editor...) known by its type spec; the type is null when no class is present. */
public final class AgentInfo
{
  AgentInfo(String id, Type type) { this.id = id; this.type = type; }

  public String getAgentId() { return id; }

  public Type getAgentType() { return type; }

  public String getDisplayName(Context cx)
  {
    return type != null ? type.getDisplayName(cx) : id.substring(id.indexOf(':') + 1).replaceAll("(?<=[a-z0-9])(?=[A-Z])", " ");
  }

  @Override
  public String toString() { return id; }

  private final String id;
  private final Type type;
}
