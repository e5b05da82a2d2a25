/*
 * Gathers nano components whose permanent subscription is to end. The caller creates it with a
 * context, adds each component, and the device extension reads the list back.
 */
package com.prirara.nE2Link.actions;

import com.prirara.nE2Link.BNanoBaseComponent;

import java.util.ArrayList;
import java.util.List;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The components whose permanent subscription is released.
 */
@NiagaraType
public class BNanoPermanentUnsubscriptionArg
  extends BNanoContextArg
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoPermanentUnsubscriptionArg.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public BNanoPermanentUnsubscriptionArg()
  {
  }

  public BNanoPermanentUnsubscriptionArg(Context context)
  {
    super(context);
  }

  public void addComponent(BNanoBaseComponent component)
  {
    // Order is kept and duplicates are not filtered out.
    components.add(component);
  }

  public List<BNanoBaseComponent> getComponents()
  {
    // Returns the live list rather than a copy, so later additions reach the reader.
    return components;
  }

  private final List<BNanoBaseComponent> components = new ArrayList<>();
}
