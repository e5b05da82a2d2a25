/*
 * Wraps a Workbench reorder pad over the filtered children of a component. The pad is first
 * arranged by each child's web:order value, then the user drags children in it. newOrder() hands
 * back the resulting sequence as nano components, so a caller can write the new order back. The
 * component passed to the constructor is kept so properties can be resolved to children.
 */
package com.prirara.nE2Link.ui;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.ui.commands.NanoReorderCommand;
import com.tridium.workbench.util.BReorderPad;

import java.util.Arrays;
import java.util.Comparator;

import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BNumber;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

/**
 * Lets the user put the nano children of a component in the order the web pages show them.
 */
@NiagaraType
public class BTagReorderPad
  extends BWidget
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTagReorderPad.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public BTagReorderPad()
  {
  }

  public BTagReorderPad(BComponent component)
  {
    // Kept for webOrder and newOrder, which turn the pad's properties back into children.
    this.component = component;
    BReorderPad pad = new BReorderPad(component, new NanoReorderCommand.NanoPropertyFilter());
    // the pad starts from the current web order; children without one follow in slot order
    Property[] byWebOrder = pad.newOrder();
    // Arrays.sort on objects is stable, so children with equal orders, and all those without one,
    // keep their slot order. For example, A(2), B(none), C(1) sorts to C, A, B.
    Arrays.sort(byWebOrder, Comparator.comparingDouble(this::webOrder));
    // Each child in turn is moved from its current place to position i; after step i the first i+1
    // places match the sorted list.
    for (int i = 0; i < byWebOrder.length; i++) pad.move(Arrays.asList(pad.newOrder()).indexOf(byWebOrder[i]), i);
    setContent(pad);
  }

  private double webOrder(Property p)
  {
    // Each filtered property is assumed to hold a BComponent, or this cast throws. The tag name is
    // escaped because ':' cannot appear raw in a slot name.
    BValue order = ((BComponent) component.get(p)).get(SlotPath.escape("web:order"));
    // A missing or non-numeric order sorts last.
    return order instanceof BNumber ? ((BNumber) order).getDouble() : Double.MAX_VALUE;
  }

  /**
   * @return the nano children in the order the user left them.
   */
  public BNanoBaseComponent[] newOrder()
  {
    // Reads the order from the pad itself, so it reflects the user's moves. Every property is cast
    // to BNanoBaseComponent, so the filter must pass only nano children.
    return Arrays.stream(((BReorderPad) getContent()).newOrder()).map(p -> (BNanoBaseComponent) component.get(p)).toArray(BNanoBaseComponent[]::new);
  }

  private BComponent component;
}
