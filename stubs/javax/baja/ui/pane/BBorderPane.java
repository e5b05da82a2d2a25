// Stand-in for the Niagara host API (javax.baja.ui.pane): plain, single-VM, called members only.
package javax.baja.ui.pane;

import javax.baja.gx.BInsets;
import javax.baja.ui.BBorder;
import javax.baja.ui.BWidget;

/** A pane around one content widget. Layout setters keep nothing: nothing is laid out. */
public class BBorderPane extends BWidget
{
  public BBorderPane() {}

  /**
   * Border and padding are dropped in this stub, while Niagara's BBorderPane keeps and draws them.
   */
  public BBorderPane(BWidget content, BBorder border, BInsets padding) { setContent(content); }

  public void setMargin(BInsets i) {}

  public void setPadding(BInsets i) {}
}
