// Stand-in for the Niagara host API (com.tridium.workbench): plain, single-VM, called members only.
package com.tridium.workbench.shell;

import javax.baja.naming.BOrd;
import javax.baja.ui.HyperlinkInfo;
import javax.baja.workbench.BWbShell;

/** The Workbench application. */
public final class WbMain
{
  private WbMain() {}

  /** Shows the help page in the shell (it goes to the page's ord). */
  public static void openHelp(BWbShell shell, BOrd ord)
  {
    if (shell != null) shell.hyperlink(new HyperlinkInfo(ord, null));
  }
}
