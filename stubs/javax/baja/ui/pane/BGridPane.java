// Stand-in for the Niagara host API (javax.baja.ui.pane): plain, single-VM, called members only.
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;

/** A grid of child widgets (added with add). Layout setters keep nothing: nothing is laid out. */
public class BGridPane extends BWidget
{
  /**
   * The column count is ignored in this stub, while Niagara's BGridPane lays its children out in
   * that many columns.
   */
  public BGridPane(int columns) {}

  public BGridPane(int columns, BWidget[] kids)
  {
    this(columns);
    for (BWidget k : kids) add(null, k);
  }

  public void setHalign(BHalign a) {}

  public void setValign(BValign a) {}

  public void setColumnAlign(BHalign a) {}

  public void setRowAlign(BValign a) {}

  public void setRowGap(double g) {}

  public void setColumnGap(double g) {}

  public void setUniformColumnWidth(boolean b) {}

  public void setUniformRowHeight(boolean b) {}
}
