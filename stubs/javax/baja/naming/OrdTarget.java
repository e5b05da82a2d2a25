// Stand-in for the Niagara host API (javax.baja.naming): plain, single-VM, called members only.
package javax.baja.naming;

import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;

/** The result of resolving an ord. */
public final class OrdTarget
{
  OrdTarget(BObject target) { this.target = target; }

  public BObject get() { return target; }

  /** The target if it is a component, else the component holding it. */
  public BComponent getComponent()
  {
    BObject o = target;
    while (o instanceof BComplex && !(o instanceof BComponent)) o = ((BComplex) o).getParent();
    return o instanceof BComponent ? (BComponent) o : null;
  }

  private final BObject target;
}
