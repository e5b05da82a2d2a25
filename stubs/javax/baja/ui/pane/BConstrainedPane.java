// Stand-in for the Niagara host API (javax.baja.ui.pane): plain, single-VM, called members only.
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;

/** A pane giving its content a fixed size (layout only). */
public class BConstrainedPane extends BWidget
{
  public BConstrainedPane(BWidget content) { setContent(content); }

  public void setFixedSize(double w, double h) { setPreferredSize(w, h); }
}
