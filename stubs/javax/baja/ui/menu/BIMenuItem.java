// Stand-in for the Niagara host API (javax.baja.ui): plain, single-VM, called members only.
package javax.baja.ui.menu;

import javax.baja.ui.Command;

/** An entry of a menu. */
public interface BIMenuItem
{
  String getText();

  Command getCommand();
}
