/*
 * Registers a stateless browser editor for nE2Link:DynamicChoiceRange values and gives the web
 * layer the module path of its JavaScript. Unlike the plain choice editor, it also implements the
 * compact form factor marker. It therefore declares both mini and compact layouts, as well as
 * offline use.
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
import javax.baja.web.BIFormFactorCompact;
import javax.baja.web.BIFormFactorMini;
import javax.baja.web.BIOffline;
import javax.baja.web.js.BIJavaScript;
import javax.baja.web.js.JsInfo;

@SuppressWarnings("unused")
@NiagaraType (
    agent = {
        @AgentOn (types={ "nE2Link:DynamicChoiceRange" })
    }
)
@NiagaraSingleton
public class BDynamicChoiceRangeEditor extends BSingleton implements BIJavaScript, BIFormFactorMini, BIFormFactorCompact, BIOffline {
    public static final BDynamicChoiceRangeEditor INSTANCE = new BDynamicChoiceRangeEditor();

    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BDynamicChoiceRangeEditor.class);

    // Returns the same precomputed info whatever the context, a null one included, since cx is
    // never read.
    public JsInfo getJsInfo(Context cx)
    {
        return jsInfo;
    }

    private static final JsInfo jsInfo =
        JsInfo.make(BOrd.make("module://nE2Link/rc/fe/DynamicChoiceRangeEditor.js"),
                    BNanoJsBuild.TYPE);
}
