// Stand-in for the Niagara host API (com.tridium.workbench.fieldeditors): plain, single-VM, called members only.
package com.tridium.workbench.fieldeditors;

import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.workbench.CannotSaveException;

/** Edits an integer as text, within the "min" and "max" facets of the context. */
public class BIntegerFE extends BStringFE
{
  @Override
  protected BObject doSaveValue(BObject v, Context cx) throws Exception
  {
    int i = ((BInteger) super.doSaveValue(BInteger.make(0), cx)).getInt();
    int min = cx == null ? Integer.MIN_VALUE : cx.getFacets().geti("min", Integer.MIN_VALUE);
    int max = cx == null ? Integer.MAX_VALUE : cx.getFacets().geti("max", Integer.MAX_VALUE);
    if (i < min || i > max) throw new CannotSaveException(i + " is not within " + min + ".." + max);
    return BInteger.make(i);
  }
}
