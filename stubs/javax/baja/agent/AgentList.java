// Stand-in for the Niagara host API (javax.baja.agent): plain, single-VM, called members only.
package javax.baja.agent;

import com.tridium.sys.ClassScan;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** An ordered list of agents; the first one is the default. */
public final class AgentList
{
  public AgentInfo get(String id)
  {
    for (AgentInfo a : list) if (a.getAgentId().equals(id)) return a;
    return null;
  }

  public AgentInfo get(int i) { return list.get(i); }

  public int size() { return list.size(); }

  public void add(String id) { if (get(id) == null) list.add(info(id)); }

  public void remove(String id) { list.removeIf(a -> a.getAgentId().equals(id)); }

  /** Moves the agent to the front; nothing happens if it is not in the list. */
  public void toTop(String id)
  {
    AgentInfo a = get(id);
    if (a != null) { list.remove(a); list.add(0, a); }
  }

  /** Moves the matching agents to the front, keeping their order. */
  public void toTop(Predicate<AgentInfo> p)
  {
    List<AgentInfo> top = new ArrayList<>();
    list.removeIf(a -> p.test(a) && top.add(a));
    list.addAll(0, top);
  }

  @Override
  public String toString() { return list.toString(); }

  /**
   * Stand-in for the host's agent registry: the agents declared with @NiagaraType(agent = @AgentOn)
   * by classes under com.prirara (found on the classpath), on the type and its supertypes (most
   * specific first, PREFERRED ones first per type), then the workbench's views on baja:Component.
   */
  public static AgentList forType(Type type)
  {
    AgentList r = new AgentList();
    for (Class<?> c = type.getTypeClass(); c != null && BObject.class.isAssignableFrom(c); c = c.getSuperclass())
      for (AgentInfo a : registry().getOrDefault(Sys.loadType(c).toString(), new ArrayList<>()))
        if (r.get(a.getAgentId()) == null) r.list.add(a);
    return r;
  }

  private static synchronized Map<String, List<AgentInfo>> registry()
  {
    if (REGISTRY != null) return REGISTRY;
    Map<String, List<AgentInfo>> m = new LinkedHashMap<>();
    m.put("baja:Component", new ArrayList<>(Arrays.asList(info("wiresheet:WireSheet"), info("workbench:PropertySheet"))));
    // Agents come only from annotated classes found by scanning the classpath here, not from
    // Niagara's module registry.
    for (String cn : ClassScan.names("com/prirara"))
    {
      try
      {
        Class<?> c = Class.forName(cn, false, AgentList.class.getClassLoader());
        NiagaraType nt = c.getAnnotation(NiagaraType.class);
        if (nt == null) continue;
        Type t = Sys.loadType(c);
        for (AgentOn on : nt.agent())
          for (String spec : on.types())
          {
            List<AgentInfo> l = m.computeIfAbsent(spec, k -> new ArrayList<>());
            AgentInfo a = new AgentInfo(t.toString(), t);
            if (on.defaultAgent() == AgentOn.Preference.PREFERRED) l.add(0, a); else l.add(a);
          }
      }
      catch (Throwable ignore)
      {
        // a class that cannot be loaded here declares no agent
      }
    }
    return REGISTRY = m;
  }

  private static AgentInfo info(String id) { return new AgentInfo(id, Sys.getType(id)); }

  private final List<AgentInfo> list = new ArrayList<>();
  private static Map<String, List<AgentInfo>> REGISTRY;
}
