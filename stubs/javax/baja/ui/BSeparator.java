// Stand-in for the Niagara host API (javax.baja.ui): plain, single-VM, called members only.
package javax.baja.ui;

import javax.baja.ui.menu.BIMenuItem;

/** A separator line between menu items. */
public class BSeparator extends BWidget implements BIMenuItem
{
  @Override
  public String getText() { return ""; }

  @Override
  public Command getCommand() { return null; }
}
