// Stand-in for the Niagara host API (javax.baja.status): plain, single-VM, called members only.
package javax.baja.status;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BStatusString extends BStatusValue
{
  public static final Property value = newProperty(0, "", null);
  public static final Type TYPE = Sys.loadType(BStatusString.class);

  public BStatusString() {}

  public BStatusString(String v) { setValue(v); }

  public BStatusString(String v, BStatus s) { super(s); setValue(v); }

  public String getValue() { return getString(value); }

  public void setValue(String v) { setString(value, v, null); }

  @Override
  public Property getValueProperty() { return value; }

  @Override
  public Type getType() { return TYPE; }
}
