// Stand-in for the Niagara host API (com.tridium.fox.util): plain, single-VM, called members only.
package com.tridium.fox.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;

/** No fox here: an "RPC" calls the method locally, with a Context whose facets carry transportType. */
public final class FoxRpcUtil
{
  private FoxRpcUtil() {}

  public static Optional<Object> doRpc(BComponent target, String method, Object[] args) throws Exception
  {
    Context cx = new BasicContext(null, BFacets.make("transportType", BString.make("fox")));
    for (Method m : target.getClass().getMethods())
    {
      if (!m.getName().equals(method) || m.getParameterCount() != args.length + 1) continue;
      Object[] a = new Object[args.length + 1];
      System.arraycopy(args, 0, a, 0, args.length);
      a[args.length] = cx;
      try { return Optional.ofNullable(m.invoke(target, a)); }
      catch (InvocationTargetException e) { throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e; }
    }
    throw new NoSuchMethodException(method);
  }
}
