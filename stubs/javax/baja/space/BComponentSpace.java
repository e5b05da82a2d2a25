// Stand-in for the Niagara host API (javax.baja.space): plain, single-VM, called members only.
package javax.baja.space;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;

/** The local component space of a tree: gives mounted components their handles. Never a proxy. */
public class BComponentSpace extends BObject
{
  public BComponentSpace(BComponent root) { this.root = root; }

  public BComponent getRootComponent() { return root; }

  public boolean isProxyComponentSpace() { return false; }

  /** Nothing to synchronise in a single VM. */
  public void sync() {}

  /** The mounted component with this handle (hex text), or null. */
  public BComponent findByHandle(Object handle) { return byHandle.get(Integer.parseInt(handle.toString(), 16)); }

  /** Stand-in plumbing: called by BComponent when it is mounted; returns its handle. */
  public int register(BComponent c)
  {
    int h = next.incrementAndGet();
    byHandle.put(h, c);
    return h;
  }

  /** Stand-in plumbing: called by BComponent when it is unmounted. */
  public void unregister(BComponent c) { byHandle.values().remove(c); }

  private final BComponent root;
  private final AtomicInteger next = new AtomicInteger();
  private final Map<Integer, BComponent> byHandle = new ConcurrentHashMap<>();
}
