// Stand-in for the Niagara host API (javax.baja.naming): plain, single-VM, called members only.
package javax.baja.naming;

import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;

/** Resolves many ords against one base; an ord that fails gives null. */
public class BatchResolve
{
  public BatchResolve(BOrd[] ords) { this.ords = ords.clone(); }

  public BatchResolve resolve(BObject base)
  {
    targets = new OrdTarget[ords.length];
    for (int i = 0; i < ords.length; i++)
    {
      try { targets[i] = ords[i].resolve(base); }
      catch (RuntimeException e) { targets[i] = null; }
    }
    return this;
  }

  public BComponent[] getTargetComponents()
  {
    BComponent[] r = new BComponent[ords.length];
    for (int i = 0; i < r.length; i++) r[i] = targets[i] == null ? null : targets[i].getComponent();
    return r;
  }

  private final BOrd[] ords;
  private OrdTarget[] targets;
}
