// Stand-in for the Niagara host API (com.tridium.util): plain, single-VM, called members only.
package com.tridium.util;

import javax.baja.naming.BOrd;
import javax.baja.sys.BObject;
import javax.baja.sys.TypeSpec;

/** Helpers on objects. */
public final class ObjectUtil
{
  private ObjectUtil() {}

  /** The guide help page of the object's type, in its module's doc folder. */
  public static BOrd getGuideHelpOrd(BObject o)
  {
    TypeSpec s = o.getType().getTypeSpec();
    return BOrd.make("module://" + s.getModuleName() + "/doc/" + s.getTypeName() + ".html");
  }
}
