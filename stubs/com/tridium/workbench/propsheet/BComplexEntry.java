// Stand-in for the Niagara host API (com.tridium.workbench): plain, single-VM, called members only.
package com.tridium.workbench.propsheet;

import javax.baja.sys.BComplex;
import javax.baja.ui.BWidget;

/** A row of a property sheet showing a complex value. */
public class BComplexEntry extends BWidget
{
  public BComplexEntry(BComplex target) { this.target = target; }

  public BComplex getTarget() { return target; }

  private final BComplex target;
}
