// Stand-in for the Niagara host API (javax.baja.ui): plain, single-VM, called members only.
package javax.baja.ui;

import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;

/** A text label. */
public class BLabel extends BWidget
{
  public BLabel() {}

  public BLabel(String text) { this.text = text; }

  /**
   * The alignment is dropped here, unlike Niagara's label, which aligns its text by it.
   */
  public BLabel(String text, BHalign halign) { this.text = text; }

  public String getText() { return text; }

  public void setText(String s) { text = s; }

  /** Layout only: nothing is laid out. */
  public void setHalign(BHalign a) {}

  public void setValign(BValign a) {}

  private volatile String text;
}
