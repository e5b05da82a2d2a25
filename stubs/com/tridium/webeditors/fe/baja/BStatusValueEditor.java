// Stand-in for the Niagara host API (com.tridium.webeditors.fe.baja): plain, single-VM, called members only.
package com.tridium.webeditors.fe.baja;

import javax.baja.sys.BSingleton;

/** The browser-side editor of status values (its script runs in a browser, not here). */
public class BStatusValueEditor extends BSingleton
{
  protected BStatusValueEditor() {}
}
