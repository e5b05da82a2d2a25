// Stand-in for the Niagara host API (javax.baja.workbench.mgr): plain, single-VM, called members only.
package javax.baja.workbench.mgr;

import javax.baja.sys.BComponent;

/** A type of new row, given by a prototype component. */
public final class MgrTypeInfo
{
  public static MgrTypeInfo make(BComponent prototype) { return new MgrTypeInfo(prototype); }

  private MgrTypeInfo(BComponent prototype) { this.prototype = prototype; }

  /** A new component: a copy of the prototype. */
  public BComponent newInstance() { return (BComponent) prototype.newCopy(); }

  private final BComponent prototype;
}
