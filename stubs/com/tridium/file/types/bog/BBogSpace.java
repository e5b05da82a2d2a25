// Stand-in for the Niagara host API (com.tridium.file.types.bog): plain, single-VM, called members only.
package com.tridium.file.types.bog;

import javax.baja.space.BComponentSpace;
import javax.baja.sys.BComponent;

/** The component space of a .bog file. */
public class BBogSpace extends BComponentSpace
{
  public BBogSpace(BComponent root) { super(root); }
}
