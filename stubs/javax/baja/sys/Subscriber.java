// Stand-in for the Niagara host API (javax.baja.sys): plain, single-VM, called members only.
package javax.baja.sys;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Receives the events of the components it subscribes to, on the thread that made the change. */
public class Subscriber
{
  public void setMask(BComponentEventMask mask) { this.mask = mask; }

  public void subscribe(BComponent c)
  {
    if (!c.subs.contains(this)) c.subs.add(this);
    comps.add(c);
  }

  public void unsubscribe(BComponent c)
  {
    c.subs.remove(this);
    comps.remove(c);
  }

  public void unsubscribeAll()
  {
    for (BComponent c : comps) unsubscribe(c);
  }

  public void event(BComponentEvent event) {}

  volatile BComponentEventMask mask = BComponentEventMask.ALL_EVENTS;
  private final Set<BComponent> comps = ConcurrentHashMap.newKeySet();
}
