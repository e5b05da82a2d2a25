// Stand-in for the Niagara host API (javax.baja.ui): plain, single-VM, called members only.
package javax.baja.ui;

/** A text field (its editor) with a drop-down list of items to pick the text from. */
public class BTextDropDown extends BListDropDown
{
  public BTextField getEditor() { return editor; }

  public boolean isDropDownEnabled() { return dropDownEnabled; }

  public void setDropDownEnabled(boolean b) { dropDownEnabled = b; }

  /** Picking an item puts its text into the editor. */
  @Override
  public void setSelectedIndex(int i)
  {
    super.setSelectedIndex(i);
    if (getSelectedItem() != null) editor.setText(String.valueOf(getSelectedItem()));
  }

  private final BTextField editor = new BTextField();
  private volatile boolean dropDownEnabled = true;
}
