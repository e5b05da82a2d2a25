// Stand-in for the Niagara host API (javax.baja.ui): plain, single-VM, called members only.
package javax.baja.ui;

/** The top widget of a window. */
public abstract class BWidgetShell extends BWidget
{
  public void enterBusy() { busy++; }

  public void exitBusy() { busy--; }

  private volatile int busy;
}
