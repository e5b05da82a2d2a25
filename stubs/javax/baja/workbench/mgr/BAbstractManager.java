// Stand-in for the Niagara host API (javax.baja.workbench.mgr): plain, single-VM, called members only.
package javax.baja.workbench.mgr;

import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.workbench.view.BWbComponentView;

/**
 * A manager view: a table of a target's components (the model), commands (the controller) and
 * optionally a table of discovered objects (the learn). loadValue(target) sets the target, makes
 * the model, controller and learn once (init), then loads the rows (model.load).
 */
public abstract class BAbstractManager extends BWbComponentView
{
  public BComponent getTarget() { return target; }

  public MgrModel getModel() { return model; }

  public MgrController getController() { return controller; }

  public MgrLearn getLearn() { return learn; }

  protected abstract MgrModel makeModel();

  protected abstract MgrController makeController();

  protected MgrLearn makeLearn() { return null; }

  protected MgrState makeState() { return new MgrState(); }

  protected MgrTagDictionary makeTagDictionary() { return null; }

  @Override
  public void doLoadValue(BObject value, Context cx)
  {
    target = (BComponent) value;
    if (model == null) init();
    model.load(target);
  }

  protected void init()
  {
    model = makeModel();
    controller = makeController();
    learn = makeLearn();
    state = makeState();
    tags = makeTagDictionary();
    put("table", model.getTable());  // in the manager's widget tree, as the host has it
  }

  /** Slots added, removed, renamed or reordered under the registered components reload the rows. */
  @Override
  public void handleComponentEvent(BComponentEvent event)
  {
    int id = event.getId();
    if (model != null && id >= BComponentEvent.PROPERTY_ADDED && id <= BComponentEvent.PROPERTY_REORDERED) model.getTable().reload();
  }

  /** A manager shows as its type's display name (e.g. "Data Point Manager"). */
  @Override
  public String toString(Context cx) { return getType().getDisplayName(cx); }

  private volatile BComponent target;
  private MgrModel model;
  private MgrController controller;
  private MgrLearn learn;
  MgrState state;
  MgrTagDictionary tags;
}
