// Stand-in for the Niagara host API (javax.baja.ui): plain, single-VM, called members only.
package javax.baja.ui;

import javax.baja.sys.Property;

/**
 * A check box. A click flips "selected" first, then doInvokeAction runs: a bound ToggleCommand
 * takes the new state, another command is invoked, and actionPerformed fires.
 */
public class BCheckBox extends BAbstractButton
{
  public static final Property selected = newProperty(0, false, null);

  public BCheckBox() {}

  public BCheckBox(String text) { setText(text); }

  public BCheckBox(String text, boolean sel) { setText(text); setSelected(sel); }

  public boolean getSelected() { return getBoolean(selected); }

  public boolean isSelected() { return getSelected(); }

  public void setSelected(boolean b) { setBoolean(selected, b); }

  @Override
  public void press()
  {
    if (!isEnabled()) return;
    setSelected(!getSelected());
    super.press();
  }

  @Override
  public void doInvokeAction(CommandEvent e)
  {
    if (getCommand() instanceof ToggleCommand)
    {
      ((ToggleCommand) getCommand()).setSelected(getSelected());
      fire(actionPerformed, null, null);
    }
    else super.doInvokeAction(e);
  }
}
