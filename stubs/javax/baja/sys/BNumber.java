// Stand-in for the Niagara host API (javax.baja.sys): plain, single-VM, called members only.
package javax.baja.sys;

import javax.baja.data.BIDataValue;

/** Base of the numeric simples. */
public abstract class BNumber extends BSimple implements BIDataValue
{
  public abstract double getDouble();

  public int getInt() { return (int) getDouble(); }

  public long getLong() { return (long) getDouble(); }

  @Override
  public boolean equals(Object o) { return o != null && o.getClass() == getClass() && ((BNumber) o).getDouble() == getDouble(); }

  @Override
  public int hashCode() { return Double.hashCode(getDouble()); }
}
