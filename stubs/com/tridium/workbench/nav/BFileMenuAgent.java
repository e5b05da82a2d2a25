// Stand-in for the Niagara host API (com.tridium.workbench): plain, single-VM, called members only.
package com.tridium.workbench.nav;

import javax.baja.sys.BSingleton;

/** The menu agent of files; disable turns its menu off. */
public final class BFileMenuAgent extends BSingleton
{
  public static boolean disable;
}
