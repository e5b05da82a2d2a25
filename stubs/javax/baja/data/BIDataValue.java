// Stand-in for the Niagara host API (javax.baja.data): plain, single-VM, called members only.
package javax.baja.data;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Marks values that can be used as data (tag values, facet values). */
public interface BIDataValue
{
  Type TYPE = Sys.loadType(BIDataValue.class);

  Type getType();

  <T> T as(Class<T> cls);
}
