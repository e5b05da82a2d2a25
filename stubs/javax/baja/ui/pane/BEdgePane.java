// Stand-in for the Niagara host API (javax.baja.ui.pane): plain, single-VM, called members only.
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;

/** A pane with top, bottom and center widgets. */
public class BEdgePane extends BWidget
{
  public void setTop(BWidget w) { put("top", w); }

  public BWidget getBottom() { return (BWidget) get("bottom"); }

  public void setBottom(BWidget w) { put("bottom", w); }

  public BWidget getCenter() { return (BWidget) get("center"); }

  public void setCenter(BWidget w) { put("center", w); }
}
