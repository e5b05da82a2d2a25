// Stand-in for the Niagara host API (javax.baja.ui.event): plain, single-VM, called members only.
package javax.baja.ui.event;

import javax.baja.sys.BObject;
import javax.baja.ui.BWidget;

/** A window event (a window closing). */
public class BWindowEvent extends BObject
{
  public BWindowEvent(BWidget source) {}
}
