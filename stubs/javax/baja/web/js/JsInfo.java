// Stand-in for the Niagara host API (javax.baja.web.js): plain, single-VM, called members only.
package javax.baja.web.js;

import javax.baja.naming.BOrd;
import javax.baja.sys.Type;

/** Where a JavaScript implementation lives and the build type that packs it. */
public final class JsInfo
{
  public static JsInfo make(BOrd jsOrd, Type buildType) { return new JsInfo(jsOrd, buildType); }

  private JsInfo(BOrd jsOrd, Type buildType) { this.jsOrd = jsOrd; this.buildType = buildType; }

  private final BOrd jsOrd;
  private final Type buildType;
}
