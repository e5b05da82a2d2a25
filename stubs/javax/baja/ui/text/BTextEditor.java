// Stand-in for the Niagara host API (javax.baja.ui.text): plain, single-VM, called members only.
package javax.baja.ui.text;

import javax.baja.ui.BWidget;

/** A multi-line text editor. */
public class BTextEditor extends BWidget
{
  public String getText() { return text; }

  public void setText(String s) { text = s; }

  /**
   * Does nothing in this stub, while Niagara's BTextEditor stops user edits when this is false.
   */
  public void setEditable(boolean b) {}

  private volatile String text = "";
}
