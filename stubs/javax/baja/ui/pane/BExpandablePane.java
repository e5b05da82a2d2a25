// Stand-in for the Niagara host API (javax.baja.ui.pane): plain, single-VM, called members only.
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;

/** A pane showing a summary, and its content while expanded. */
public class BExpandablePane extends BWidget
{
  public BExpandablePane(BWidget summary, BWidget content)
  {
    add("summary", summary);
    setContent(content);
  }

  /**
   * Does nothing in this stub, while Niagara's pane shows or hides its content.
   */
  public void setExpanded(boolean b) {}
}
