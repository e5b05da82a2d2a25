// Stand-in for the Niagara host API (javax.baja.web.js): plain, single-VM, called members only.
package javax.baja.web.js;

import javax.baja.sys.Context;

/** Something with a browser-side (JavaScript) implementation. */
public interface BIJavaScript
{
  JsInfo getJsInfo(Context cx);
}
