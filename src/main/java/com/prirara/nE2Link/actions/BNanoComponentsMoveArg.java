/*
 * Collects the ords of components to move together with the destination index. Callers build it
 * with the index, add ords one at a time, and the device extension reads both back.
 */
package com.prirara.nE2Link.actions;

import java.util.ArrayList;
import java.util.List;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Components to move on the controller, named by their ords, and the global index of the
 * component they go under.
 */
@NiagaraType
public class BNanoComponentsMoveArg
  extends BNanoContextArg
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoComponentsMoveArg.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public BNanoComponentsMoveArg()
  {
  }

  /**
   * This constructor sets no context, so getContext returns null for move requests.
   */
  public BNanoComponentsMoveArg(int destinationGlobalIndex)
  {
    this.destinationGlobalIndex = destinationGlobalIndex;
  }

  public void addComponent(BOrd component)
  {
    // Keeps the order of adding and accepts the same ord twice.
    components.add(component);
  }

  public List<BOrd> getComponents()
  {
    // Returns the live list, so later changes by any holder show up for every reader.
    return components;
  }

  public int getDestinationGlobalIndex()
  {
    return destinationGlobalIndex;
  }

  /**
   * -1 marks a destination that was never set, as the no-argument constructor leaves it.
   */
  private int destinationGlobalIndex = -1;
  private final List<BOrd> components = new ArrayList<>();
}
