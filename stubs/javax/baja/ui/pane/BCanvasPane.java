// Stand-in for the Niagara host API (javax.baja.ui.pane): plain, single-VM, called members only.
package javax.baja.ui.pane;

import javax.baja.gx.BSize;
import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BScaleMode;

/** A pane placing child widgets on a canvas. Layout setters keep nothing: nothing is laid out. */
public class BCanvasPane extends BWidget
{
  public void setViewSize(BSize s) {}

  public void setScale(BScaleMode m) {}
}
