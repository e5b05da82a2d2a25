// Stand-in for the Niagara host API (javax.baja.ui.pane): plain, single-VM, called members only.
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;
import javax.baja.ui.text.BTextEditor;

/** A pane around a text editor of a given size in rows and columns. */
public class BTextEditorPane extends BWidget
{
  /**
   * Rows and columns are ignored here, while Niagara's pane sizes itself by them.
   */
  public BTextEditorPane(BTextEditor editor, int rows, int columns) { setContent(editor); }
}
