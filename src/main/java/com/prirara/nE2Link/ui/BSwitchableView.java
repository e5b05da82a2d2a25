/*
 * Gives every view in the module one Workbench component view base and one shared lexicon, so
 * subclasses look up their display text in the same place.
 */
package com.prirara.nE2Link.ui;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;
import javax.baja.workbench.view.BWbComponentView;

/**
 * Base of the module's component views: the host view API and the module lexicon.
 */
@NiagaraType
public abstract class BSwitchableView
  extends BWbComponentView
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSwitchableView.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  protected static final Lexicon LEX = Lexicon.make(BSwitchableView.class);
}
