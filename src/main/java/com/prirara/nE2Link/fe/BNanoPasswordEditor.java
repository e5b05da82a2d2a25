/*
 * Registers a shared editor for nE2Link:NanoPassword values with the Niagara web layer. The Java
 * side holds no password and no other state. It only names the JavaScript module that renders the
 * field, and it declares mini form factor and offline support through marker interfaces.
 */
package com.prirara.nE2Link.fe;

import com.prirara.nE2Link.BNanoJsBuild;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraSingleton;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BSingleton;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.BIFormFactorMini;
import javax.baja.web.BIOffline;
import javax.baja.web.js.BIJavaScript;
import javax.baja.web.js.JsInfo;

@NiagaraType (
    agent = {
        @AgentOn (types={ "nE2Link:NanoPassword" })
    }
)
@NiagaraSingleton
public class BNanoPasswordEditor extends BSingleton implements BIJavaScript, BIFormFactorMini, BIOffline {
    public static final BNanoPasswordEditor INSTANCE = new BNanoPasswordEditor();

    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BNanoPasswordEditor.class);

    /**
     * 
     * @see javax.baja.web.js.BIJavaScript#getJsInfo(Context)
     */
    public JsInfo getJsInfo(Context cx)
    {
        return jsInfo;
    }

  // The ord points into the nE2Link module's rc/fe folder, so renaming or moving the script means
  // changing this string to match.
  private static final JsInfo jsInfo =
      JsInfo.make(BOrd.make("module://nE2Link/rc/fe/NanoPasswordEditor.js"),
                  BNanoJsBuild.TYPE);
}
