// Stand-in for the Niagara host API (javax.baja.sys): plain, single-VM, called members only.
package javax.baja.sys;

import javax.baja.data.BIDataValue;
import javax.baja.naming.SlotPath;

/** An ordinal with a tag out of a range. */
public abstract class BEnum extends BSimple implements BIDataValue
{
  public abstract int getOrdinal();

  public abstract BEnumRange getRange();

  public String getTag() { return getRange().getTag(getOrdinal()); }

  public String getDisplayTag(Context cx) { return SlotPath.unescape(getTag()); }

  @Override
  public String toString(Context cx) { return getTag(); }
}
