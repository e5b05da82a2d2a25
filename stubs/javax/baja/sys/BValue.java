// Stand-in for the Niagara host API (javax.baja.sys): plain, single-VM, called members only.
package javax.baja.sys;

/** A value that can be held by a property. */
public abstract class BValue extends BObject
{
  public abstract BValue newCopy();

  /**
   * The exact argument is ignored, so both forms give the same copy. In Niagara, newCopy() means
   * newCopy(false), and true asks for an exact copy.
   */
  public BValue newCopy(boolean exact) { return newCopy(); }

  public abstract boolean equivalent(Object o);
}
