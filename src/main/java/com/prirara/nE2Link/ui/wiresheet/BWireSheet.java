/*
 * Shows a component as a wire sheet by handing it to a BWsCanvas and making that canvas the view's
 * whole content.
 */
package com.prirara.nE2Link.ui.wiresheet;

import com.tridium.wiresheet.BWsCanvas;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.view.BWbComponentView;

/**
 * The wire sheet view of nano components (nE2Link:WireSheet, which BNanoBase puts in every nano
 * component's views): a canvas with a glyph per child of the component shown.
 */
@NiagaraType
public class BWireSheet
  extends BWbComponentView
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWireSheet.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  @Override
  public void doLoadValue(BObject value, Context cx)
  {
    // A new canvas per load replaces the previous one; the value must be a BComponent or the cast
    // throws.
    setContent(new BWsCanvas((BComponent) value));
  }
}
