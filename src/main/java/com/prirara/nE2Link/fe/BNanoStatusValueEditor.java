/*
 * Reuses the status value editor from the web editors library but supplies this module's own
 * JavaScript, so any behaviour not declared here comes from the superclass. getJsInfo returns a
 * fixed module ord bundled with BNanoJsBuild. The annotation names no agent types, so nothing here
 * ties the editor to a value type.
 */
package com.prirara.nE2Link.fe;

import com.prirara.nE2Link.BNanoJsBuild;
import com.tridium.webeditors.fe.baja.BStatusValueEditor;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraSingleton;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.BIFormFactorMini;
import javax.baja.web.BIOffline;
import javax.baja.web.js.BIJavaScript;
import javax.baja.web.js.JsInfo;

@NiagaraType
@NiagaraSingleton
public class BNanoStatusValueEditor extends BStatusValueEditor implements BIJavaScript, BIFormFactorMini, BIOffline {
    public static final BNanoStatusValueEditor INSTANCE = new BNanoStatusValueEditor();

    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BNanoStatusValueEditor.class);

    /**
     *
     * @see javax.baja.web.js.BIJavaScript#getJsInfo(Context)
     */
    public JsInfo getJsInfo(Context cx)
    {
        return jsInfo;
    }

    /**
     * Shared by every call, so all users of INSTANCE load the same script.
     */
    private static final JsInfo jsInfo =
            JsInfo.make(BOrd.make("module://nE2Link/rc/fe/NanoStatusValueEditor.js"),
                    BNanoJsBuild.TYPE);
}
