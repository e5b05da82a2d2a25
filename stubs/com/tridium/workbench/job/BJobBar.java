// Stand-in for the Niagara host API (com.tridium.workbench): plain, single-VM, called members only.
package com.tridium.workbench.job;

import javax.baja.ui.BWidget;

/** A bar showing the progress of a job (nothing is shown here). */
public class BJobBar extends BWidget
{
}
