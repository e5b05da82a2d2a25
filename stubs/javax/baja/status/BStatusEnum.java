// Stand-in for the Niagara host API (javax.baja.status): plain, single-VM, called members only.
package javax.baja.status;

import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.BIEnum;
import javax.baja.sys.BFacets;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BStatusEnum extends BStatusValue implements BIEnum
{
  public static final Property value = newProperty(0, BDynamicEnum.DEFAULT, null);
  public static final Type TYPE = Sys.loadType(BStatusEnum.class);

  public BStatusEnum() {}

  public BStatusEnum(BDynamicEnum v) { setValue(v); }

  public BStatusEnum(BDynamicEnum v, BStatus s) { super(s); setValue(v); }

  public BDynamicEnum getValue() { return (BDynamicEnum) get(value); }

  public void setValue(BDynamicEnum v) { set(value, v, null); }

  public BEnum getEnum() { return getValue(); }

  @Override
  public BFacets getEnumFacets() { return getStatusValueFacets(); }

  @Override
  public Property getValueProperty() { return value; }

  @Override
  public Type getType() { return TYPE; }
}
