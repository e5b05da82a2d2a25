// Stand-in for the Niagara host API (javax.baja.status): plain, single-VM, called members only.
package javax.baja.status;

import javax.baja.sys.BINumeric;
import javax.baja.sys.BFacets;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BStatusNumeric extends BStatusValue implements BINumeric
{
  public static final Property value = newProperty(0, 0d, null);
  public static final Type TYPE = Sys.loadType(BStatusNumeric.class);

  public BStatusNumeric() {}

  public BStatusNumeric(double v) { setValue(v); }

  public BStatusNumeric(double v, BStatus s) { super(s); setValue(v); }

  public double getValue() { return getDouble(value); }

  public void setValue(double v) { setDouble(value, v, null); }

  public double getNumeric() { return getValue(); }

  @Override
  public BFacets getNumericFacets() { return getStatusValueFacets(); }

  @Override
  public Property getValueProperty() { return value; }

  @Override
  public Type getType() { return TYPE; }
}
