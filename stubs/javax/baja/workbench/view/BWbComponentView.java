// Stand-in for the Niagara host API (javax.baja.workbench.view): plain, single-VM, called members only.
package javax.baja.workbench.view;

import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Subscriber;
import javax.baja.ui.BWidget;
import javax.baja.ui.BWidgetShell;
import javax.baja.workbench.BWbEditor;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.component.table.ComponentTableModel;

/**
 * A view of a component. loadValue(value) keeps the value and calls doLoadValue; the events of
 * the components registered with registerForComponentEvents reach handleComponentEvent.
 */
public class BWbComponentView extends BWbEditor
{
  @Override
  public void doLoadValue(BObject value, Context cx) throws Exception {}

  public BWbShell getWbShell()
  {
    BWidgetShell s = getShell();
    return s instanceof BWbShell ? (BWbShell) s : null;
  }

  /** A widget shown with this view (e.g. a job bar) becomes its child. */
  public void attach(BWidget w) { add(null, w); }

  /** Table models need nothing attached: their rows are read live in this VM. */
  public void attach(ComponentTableModel model) {}

  public void registerForComponentEvents(BComponent c) { registerForComponentEvents(new BComponent[] {c}, 0); }

  /** Registers the components and their descendants down to depth levels (0: the components only). */
  public void registerForComponentEvents(BComponent[] cs, int depth)
  {
    for (BComponent c : cs)
    {
      subscriber.subscribe(c);
      if (depth > 0) registerForComponentEvents(c.getChildComponents(), depth - 1);
    }
  }

  public void unregisterForComponentEvents(BComponent c) { subscriber.unsubscribe(c); }

  public void unregisterForAllComponentEvents() { subscriber.unsubscribeAll(); }

  public void handleComponentEvent(BComponentEvent event) {}

  /** The view is shown (again). */
  public void activated() {}

  /** The view is closed: its registrations end. */
  public void deactivated() { unregisterForAllComponentEvents(); }

  private final Subscriber subscriber = new Subscriber()
  {
    @Override
    public void event(BComponentEvent e) { handleComponentEvent(e); }
  };
}
