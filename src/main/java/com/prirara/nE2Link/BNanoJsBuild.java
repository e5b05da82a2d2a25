/*
 * Registers the module's browser field editor scripts as one JavaScript build, so the web profile
 * can load them together.
 */
package com.prirara.nE2Link;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraSingleton;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.js.BJsBuild;

/**
 * The build of the module's browser scripts: the web field editors under rc/fe.
 */
@NiagaraType
@NiagaraSingleton
public final class BNanoJsBuild
  extends BJsBuild
{
  /**
   * The only instance; the constructor is private.
   */
  public static final BNanoJsBuild INSTANCE = new BNanoJsBuild();

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoJsBuild.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  private BNanoJsBuild()
  {
    // The build name is the module's name, and every editor path is a module ord under rc/fe. A
    // new web editor script has to be listed here to join the build.
    super("nE2Link", new BOrd[] {
      BOrd.make("module://nE2Link/rc/fe/NanoStatusValueEditor.js"),
      BOrd.make("module://nE2Link/rc/fe/DynamicChoiceEditor.js"),
      BOrd.make("module://nE2Link/rc/fe/DynamicChoiceRangeEditor.js"),
      BOrd.make("module://nE2Link/rc/fe/NanoPasswordEditor.js"),
      BOrd.make("module://nE2Link/rc/fe/ChangeNanoPasswordEditor.js")
    });
  }
}
