// Stand-in for the Niagara host API (javax.baja.workbench.nav.menu): plain, single-VM, called members only.
package javax.baja.workbench.nav.menu;

import com.tridium.workbench.nav.BComponentMenuAgent;
import javax.baja.agent.AgentList;
import javax.baja.sys.BComponent;
import javax.baja.sys.Type;
import javax.baja.ui.BMenu;
import javax.baja.ui.BWidget;
import javax.baja.workbench.component.table.ComponentTableSubject;

/** Builds the popup menu of components through their menu agent. */
public final class NavMenuUtil
{
  private NavMenuUtil() {}

  /** The menu of the first subject (null when there is none). */
  public static BMenu makeMenu(BWidget owner, ComponentTableSubject subject)
  {
    BComponent[] s = subject.get();
    // In this stub, only the first selected component gets a menu. In Workbench, a popup over
    // several selected rows acts on the whole selection.
    return s.length == 0 ? null : makeMenu(owner, s[0]);
  }

  /** The menu of the first menu agent among the target's agents, else the host's component menu. */
  public static BMenu makeMenu(BWidget owner, BComponent target)
  {
    AgentList agents = target.getAgents(null);
    for (int i = 0; i < agents.size(); i++)
    {
      Type t = agents.get(i).getAgentType();
      if (t != null && BComponentMenuAgent.class.isAssignableFrom(t.getTypeClass()))
        return ((BComponentMenuAgent) t.getInstance()).makeMenu(owner, target, null);
    }
    return BComponentMenuAgent.INSTANCE.makeMenu(owner, target, null);
  }
}
