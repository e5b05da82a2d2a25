// Stand-in for the Niagara host API (javax.baja.workbench): plain, single-VM, called members only.
package javax.baja.workbench;

import javax.baja.naming.BOrd;
import javax.baja.ui.BWidgetShell;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.HyperlinkInfo;
import javax.baja.workbench.view.BWbComponentView;

/** The Workbench window: its views are its child widgets. */
public class BWbShell extends BWidgetShell
{
  /** Reloads every view of this shell on its current value. */
  public Command getRefreshCommand() { return refresh; }

  /**
   * Only records the ord, whereas the host shell goes to it and shows a view of it.
   */
  public void hyperlink(HyperlinkInfo info) { activeOrd = info.getOrd(); }

  /** Stand-in plumbing: the ord last gone to (hyperlink, help). */
  public BOrd getActiveOrd() { return activeOrd; }

  private final Command refresh = new Command(this, "Refresh")
  {
    @Override
    public CommandArtifact doInvoke()
    {
      for (BWbComponentView v : getChildren(BWbComponentView.class))
        if (v.getCurrentValue() != null) v.loadValue(v.getCurrentValue(), v.getCurrentContext());
      return null;
    }
  };
  private volatile BOrd activeOrd;
}
