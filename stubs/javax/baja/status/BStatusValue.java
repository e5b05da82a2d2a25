// Stand-in for the Niagara host API (javax.baja.status): plain, single-VM, called members only.
package javax.baja.status;

import javax.baja.sys.BFacets;
import javax.baja.sys.BStruct;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;

/** A value with a status; subclasses add the frozen "value" property. */
public abstract class BStatusValue extends BStruct
{
  public static final Property status = newProperty(0, BStatus.ok, null);

  public BStatusValue() {}

  public BStatusValue(BStatus s) { setStatus(s); }

  public BStatus getStatus() { return (BStatus) get(status); }

  public void setStatus(BStatus s) { set(status, s, null); }

  public abstract Property getValueProperty();

  /** The facets of the slot holding this value in its parent. */
  public BFacets getStatusValueFacets()
  {
    return getParent() == null ? BFacets.NULL : getParent().getSlotFacets(getPropertyInParent());
  }

  public BValue getValueValue() { return get(getValueProperty()); }

  public String valueToString(Context cx) { return getValueValue().toString(cx); }

  @Override
  public String toString(Context cx) { return valueToString(cx) + " {" + getStatus() + "}"; }
}
