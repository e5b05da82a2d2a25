// Stand-in for the Niagara host API (javax.baja.ui): plain, single-VM, called members only.
package javax.baja.ui;

/** A one-line text input. */
public class BTextField extends BWidget
{
  public BTextField() { this(""); }

  public BTextField(String text) { this.text = text; }

  /**
   * The column count is ignored here, while Niagara's BTextField sizes itself by it.
   */
  public BTextField(String text, int columns) { this.text = text; }

  public BTextField(String text, int columns, boolean editable) { this.text = text; this.editable = editable; }

  public String getText() { return text; }

  public void setText(String s) { text = s; }

  public boolean isEditable() { return editable; }

  public void setEditable(boolean b) { editable = b; }

  private volatile String text;
  private volatile boolean editable = true;
}
