// Stand-in for the Niagara host API (javax.baja.ui.pane): plain, single-VM, called members only.
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BScrollBarPolicy;

/** A scrolling pane around its content. Layout setters keep nothing: nothing is laid out. */
public class BScrollPane extends BWidget
{
  public BScrollPane(BWidget content) { setContent(content); }

  public void setBorderPolicy(BScrollBarPolicy p) {}

  public void setHpolicy(BScrollBarPolicy p) {}
}
