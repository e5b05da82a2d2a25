/*
 * Registers a shared browser editor as the agent for nE2Link:DynamicChoice values, so the Niagara
 * web layer can offer it when such a value is edited. The instance carries no state. getJsInfo
 * only points the browser at its JavaScript module, and the marker interfaces declare the mini
 * form factor and offline use.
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

@SuppressWarnings("unused")
@NiagaraType (
        agent = {
                @AgentOn (types={ "nE2Link:DynamicChoice" })
        }
)
@NiagaraSingleton
public class BDynamicChoiceEditor extends BSingleton implements BIJavaScript, BIFormFactorMini, BIOffline{
    public static final BDynamicChoiceEditor INSTANCE = new BDynamicChoiceEditor();

    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BDynamicChoiceEditor.class);

    // Ignores the context, so every caller gets the same info.
    public JsInfo getJsInfo(Context cx)
    {
        return jsInfo;
    }

    private static final JsInfo jsInfo =
            JsInfo.make(BOrd.make("module://nE2Link/rc/fe/DynamicChoiceEditor.js"),
                    BNanoJsBuild.TYPE);

}
