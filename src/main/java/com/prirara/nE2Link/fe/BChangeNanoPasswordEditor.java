/*
 * Tells the Niagara web layer which JavaScript module renders this editor in the browser, through
 * one shared, stateless instance. Its annotation names no agent types, and the mini form factor
 * and offline markers are its only other declared traits.
 */
package com.prirara.nE2Link.fe;

import com.prirara.nE2Link.BNanoJsBuild;

import javax.baja.naming.BOrd;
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

@NiagaraType
@NiagaraSingleton
public class BChangeNanoPasswordEditor extends BSingleton implements BIJavaScript, BIFormFactorMini, BIOffline {
    public static final BChangeNanoPasswordEditor INSTANCE = new BChangeNanoPasswordEditor();

    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BChangeNanoPasswordEditor.class);

    /**
     *
     * @see javax.baja.web.js.BIJavaScript#getJsInfo(Context)
     */
    public JsInfo getJsInfo(Context cx)
    {
        return jsInfo;
    }

    /**
     * Built once when the class loads and returned for every context, pairing the script's module
     * ord with the build type that bundles it.
     */
    private static final JsInfo jsInfo =
            JsInfo.make(BOrd.make("module://nE2Link/rc/fe/ChangeNanoPasswordEditor.js"),
                    BNanoJsBuild.TYPE);
}
