// Stand-in for the Niagara host API (javax.baja.ui): plain, single-VM, called members only.
package javax.baja.ui;

/** A push button. */
public class BButton extends BAbstractButton
{
  public BButton() {}

  public BButton(String text) { setText(text); }

  public BButton(Command c) { setCommand(c, true, true); }

  public BButton(Command c, boolean showLabel, boolean showIcon) { setCommand(c, showLabel, showIcon); }
}
