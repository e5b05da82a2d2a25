// Stand-in for the Niagara host API (javax.baja.sys): plain, single-VM, called members only.
package javax.baja.sys;

/** A slot that is fired (an event) rather than holding a value; see BComponent.fire and linkTo. */
public interface Topic extends Slot
{
  /** Stand-in plumbing: the frozen topic a host class declares under this field name. */
  static Topic make(String name)
  {
    return new Topic()
    {
      @Override public String getName() { return name; }
      @Override public int getDefaultFlags() { return 0; }
      @Override public BFacets getFacets() { return BFacets.NULL; }
      @Override public boolean isProperty() { return false; }
      @Override public boolean isAction() { return false; }
      @Override public boolean isFrozen() { return true; }
      @Override public Property asProperty() { return null; }
      @Override public Action asAction() { return null; }
      @Override public String toString() { return name; }
    };
  }
}
