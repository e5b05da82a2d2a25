// Stand-in for the Niagara host API (javax.baja.workbench.fieldeditor): plain, single-VM, called members only.
package javax.baja.workbench.fieldeditor;

import com.tridium.workbench.fieldeditors.BIntegerFE;
import com.tridium.workbench.fieldeditors.BStatusValueFE;
import com.tridium.workbench.fieldeditors.BStringFE;
import javax.baja.agent.AgentList;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.workbench.BWbEditor;

/** An editor of one value, made for the value by makeFor. */
public class BWbFieldEditor extends BWbEditor
{
  public static final Topic pluginModified = Topic.make("pluginModified");
  public static final Topic actionPerformed = Topic.make("actionPerformed");
  public static final Action setModified = newAction(Flags.HIDDEN, null);

  /** Marks the editor modified and fires pluginModified. */
  public void doSetModified()
  {
    setModified();
    fire(pluginModified, null, null);
  }

  public static BWbFieldEditor makeFor(BObject value) { return makeFor(value, null); }

  /**
   * The editor named by the "fieldEditor" facet (a type spec such as "nE2Link:NanoStatusValueFE"),
   * else the first field editor among the agents of the value's type, else the one named
   * "&lt;module&gt;:&lt;TypeName&gt;FE", else the host's editor for status values, integers or text.
   */
  public static BWbFieldEditor makeFor(BObject value, Context cx)
  {
    String spec = cx == null ? null : cx.getFacets().gets("fieldEditor", null);
    BWbFieldEditor fe = spec == null ? null : make(Sys.getType(spec));
    AgentList agents = value.getAgents(cx);
    for (int i = 0; fe == null && i < agents.size(); i++) fe = make(agents.get(i).getAgentType());
    if (fe == null) fe = make(Sys.getType(value.getType() + "FE"));
    if (fe != null) return fe;
    if (value instanceof BStatusValue) return new BStatusValueFE();
    return value instanceof BInteger ? new BIntegerFE() : new BStringFE();
  }

  private static BWbFieldEditor make(Type t)
  {
    return t != null && BWbFieldEditor.class.isAssignableFrom(t.getTypeClass()) ? (BWbFieldEditor) t.getInstance() : null;
  }

  /** Edits the value in a dialog: the saved value on OK, null on cancel. */
  public static BObject dialog(BWidget owner, String title, BObject value, Context cx) throws Exception
  {
    BWbFieldEditor fe = makeFor(value, cx);
    fe.loadValue(value, cx);
    return BDialog.open(owner, title, fe, BDialog.OK_CANCEL) == BDialog.OK ? fe.saveValue(cx) : null;
  }
}
