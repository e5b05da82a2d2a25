// Stand-in for the Niagara host API (javax.baja.sys): plain, single-VM, called members only.
package javax.baja.sys;

/** A named member of a complex: a property or an action. */
public interface Slot
{
  String getName();

  int getDefaultFlags();

  default int getFlags() { return getDefaultFlags(); }

  BFacets getFacets();

  boolean isProperty();

  boolean isAction();

  boolean isFrozen();

  Property asProperty();

  Action asAction();
}
