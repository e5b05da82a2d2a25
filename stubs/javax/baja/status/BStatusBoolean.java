// Stand-in for the Niagara host API (javax.baja.status): plain, single-VM, called members only.
package javax.baja.status;

import javax.baja.sys.BIBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BStatusBoolean extends BStatusValue implements BIBoolean
{
  public static final Property value = newProperty(0, false, null);
  public static final Type TYPE = Sys.loadType(BStatusBoolean.class);

  public BStatusBoolean() {}

  public BStatusBoolean(boolean v) { setValue(v); }

  public BStatusBoolean(boolean v, BStatus s) { super(s); setValue(v); }

  public boolean getValue() { return getBoolean(value); }

  public void setValue(boolean v) { setBoolean(value, v, null); }

  public boolean getBoolean() { return getValue(); }

  @Override
  public BFacets getBooleanFacets() { return getStatusValueFacets(); }

  @Override
  public Property getValueProperty() { return value; }

  @Override
  public Type getType() { return TYPE; }
}
