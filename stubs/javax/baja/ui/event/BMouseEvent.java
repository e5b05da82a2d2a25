// Stand-in for the Niagara host API (javax.baja.ui.event): plain, single-VM, called members only.
package javax.baja.ui.event;

import javax.baja.sys.BObject;

/** A mouse event (only its occurrence matters here). */
public class BMouseEvent extends BObject
{
}
