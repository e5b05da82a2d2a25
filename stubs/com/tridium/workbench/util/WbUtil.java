// Stand-in for the Niagara host API (com.tridium.workbench): plain, single-VM, called members only.
package com.tridium.workbench.util;

import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.ServiceNotFoundException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.workbench.BWbEditor;
import javax.baja.workbench.BWbShell;

/** Workbench helpers. */
public final class WbUtil
{
  private WbUtil() {}

  /** The station's service of that type (the only station here), or null. */
  public static BComponent findService(BWidget widget, Type type)
  {
    try { return Sys.getService(type); }
    catch (ServiceNotFoundException e) { return null; }
  }

  public static BComponent findService(BWidget widget, Type type, BWbShell shell) { return findService(widget, type); }

  /**
   * The nearest object of the type holding the value edited by an editor at or above the widget
   * (that value itself when includeSelf), or null. Above a dialog comes its owner.
   */
  public static BObject findAncenstorViaWidgetTree(BWidget widget, Type type, boolean includeSelf)
  {
    for (BWidget w = widget; w != null; w = w.getParentWidget() == null && w instanceof BDialog ? ((BDialog) w).getOwner() : w.getParentWidget())
    {
      if (!(w instanceof BWbEditor) || !(((BWbEditor) w).getCurrentValue() instanceof BComplex)) continue;
      BComplex v = (BComplex) ((BWbEditor) w).getCurrentValue();
      for (BComplex c = includeSelf ? v : v.getParent(); c != null; c = c.getParent()) if (c.getType().is(type)) return c;
    }
    return null;
  }
}
