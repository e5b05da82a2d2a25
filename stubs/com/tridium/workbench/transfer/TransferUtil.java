// Stand-in for the Niagara host API (com.tridium.workbench): plain, single-VM, called members only.
package com.tridium.workbench.transfer;

import javax.baja.space.Mark;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.ui.BWidget;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.transfer.Clipboard;
import javax.baja.ui.transfer.TransferContext;
import javax.baja.ui.transfer.TransferFormat;

/** Inserts and deletes marked components. */
public final class TransferUtil
{
  private TransferUtil() {}

  /** Inserts the envelope's mark into the target (appended: callers pass no sibling). */
  public static CommandArtifact insert(BWidget widget, TransferContext cx, BComponent target, BComponent before) throws Exception
  {
    return insert(widget, cx.getAction(), (Mark) cx.getEnvelope().getData(TransferFormat.mark), target, before, null);
  }

  /**
   * Copies the marked values into the target under their mark names (else their own names, made
   * unique); a mark pending a move moves them instead and empties the clipboard.
   */
  public static CommandArtifact insert(BWidget widget, int action, Mark mark, BComponent target, BComponent before, Context cx) throws Exception
  {
    BObject[] vs = mark.getValues();
    String[] names = mark.getNames();
    for (int i = 0; i < vs.length; i++)
    {
      BValue v = (BValue) vs[i];
      String name = names[i] != null ? names[i] : v instanceof BComplex ? ((BComplex) v).getName() : null;
      if (mark.isPendingMove() && v instanceof BComponent && ((BComponent) v).getParent() instanceof BComponent)
        ((BComponent) ((BComponent) v).getParent()).remove((BComponent) v);
      else v = v.newCopy();
      String base = name;
      for (int k = 1; name != null && target.getSlot(name) != null; k++) name = base + k;
      target.add(name, v, cx);
    }
    if (mark.isPendingMove())
    {
      mark.setPendingMove(false);
      Clipboard.getDefault().setContents(null);
    }
    return new CommandArtifact() {};
  }

  /** Removes the marked components from their parents. */
  public static CommandArtifact delete(BWidget widget, Mark mark) throws Exception
  {
    for (BObject o : mark.getValues())
      if (o instanceof BComponent && ((BComponent) o).getParent() instanceof BComponent) ((BComponent) ((BComponent) o).getParent()).remove((BComponent) o);
    return new CommandArtifact() {};
  }
}
