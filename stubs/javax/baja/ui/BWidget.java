// Stand-in for the Niagara host API (javax.baja.ui): plain, single-VM, called members only.
package javax.baja.ui;

import javax.baja.gx.BBrush;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.util.Lexicon;

/**
 * A widget: a component whose child widgets are its dynamic slots. It keeps its state (enabled,
 * preferred size, children) and paints nothing.
 */
public class BWidget extends BComponent
{
  public boolean isEnabled() { return enabled; }

  public void setEnabled(boolean b) { enabled = b; }

  public BWidget getParentWidget() { return getParent() instanceof BWidget ? (BWidget) getParent() : null; }

  /** The nearest shell above this widget (through the owner of a dialog), or null. */
  public BWidgetShell getShell()
  {
    for (BComplex c = this; c != null; c = c.getParent() == null && c instanceof BDialog ? ((BDialog) c).getOwner() : c.getParent())
      if (c instanceof BWidgetShell) return (BWidgetShell) c;
    return null;
  }

  public BWidget getContent() { return (BWidget) get("content"); }

  public void setContent(BWidget w) { put("content", w); }

  /** Replaces the child widget of that name (none if w is null). */
  protected void put(String name, BWidget w)
  {
    BValue old = get(name);
    if (old == w) return;
    if (old != null) remove(name);
    if (w != null) add(name, w);
  }

  public Lexicon getLexicon() { return Lexicon.make(getClass()); }

  public void setBackground(BBrush b) {}

  public void setSize(double w, double h) { width = w; height = h; }

  public void computePreferredSize() {}

  public double getPreferredHeight() { return prefHeight; }

  public void setPreferredSize(double w, double h) { prefWidth = w; prefHeight = h; }

  public void mousePressed(BMouseEvent event) {}

  private volatile boolean enabled = true;
  double width, height, prefWidth, prefHeight;
}
