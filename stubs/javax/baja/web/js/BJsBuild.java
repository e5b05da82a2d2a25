// Stand-in for the Niagara host API (javax.baja.web.js): plain, single-VM, called members only.
package javax.baja.web.js;

import javax.baja.naming.BOrd;
import javax.baja.sys.BSingleton;

/** A module's build of JavaScript files, named by the JsInfo of its editors and views. */
public abstract class BJsBuild extends BSingleton
{
  protected BJsBuild(String id, BOrd[] files) {}
}
