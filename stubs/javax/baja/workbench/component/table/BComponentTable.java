// Stand-in for the Niagara host API (javax.baja.workbench.component.table): plain, single-VM, called members only.
package javax.baja.workbench.component.table;

import com.tridium.workbench.transfer.TransferUtil;
import java.util.ArrayList;
import java.util.List;
import javax.baja.space.Mark;
import javax.baja.sys.BComponent;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.table.BTable;
import javax.baja.ui.transfer.BTransferWidget;
import javax.baja.ui.transfer.Clipboard;
import javax.baja.ui.transfer.TransferContext;
import javax.baja.ui.transfer.TransferEnvelope;
import javax.baja.ui.transfer.TransferFormat;

/** A table of components: selection, and paste, duplicate and delete on its container and rows. */
public class BComponentTable extends BTable implements BTransferWidget
{
  public static final int COPY = 0x10;

  public BComponentTable(ComponentTableModel model)
  {
    super(model);
    model.table = this;
    setCellRenderer(new ComponentTableCellRenderer());
  }

  public ComponentTableModel getComponentModel() { return (ComponentTableModel) getModel(); }

  public BComponent[] getSelectedComponents()
  {
    List<BComponent> l = new ArrayList<>();
    for (int r : getSelection().getRows()) if (r < getComponentModel().getRowCount()) l.add(getComponentModel().getComponentAt(r));
    return l.toArray(new BComponent[0]);
  }

  public BComponent getSelectedComponent()
  {
    BComponent[] s = getSelectedComponents();
    return s.length == 0 ? null : s[0];
  }

  /** The component whose children the rows are (paste goes there). */
  public BComponent getContainer() { return container; }

  public void setContainer(BComponent c) { container = c; }

  public boolean isPasteEnabled()
  {
    TransferEnvelope e = Clipboard.getDefault().getContents();
    return e != null && e.supports(TransferFormat.mark);
  }

  public boolean isCopyEnabled() { return getSelectedComponents().length > 0; }

  public boolean isDuplicateEnabled() { return getSelectedComponents().length > 0; }

  /** Inserts the clipboard's mark into the container. */
  @Override
  public CommandArtifact doPaste() throws Exception
  {
    if (!isPasteEnabled() || getContainer() == null) return null;
    TransferEnvelope e = Clipboard.getDefault().getContents();
    return TransferUtil.insert(this, makeTransferContext(null, COPY, e), getContainer(), null);
  }

  /** Copies the selected rows into the container. */
  public CommandArtifact doDuplicate() throws Exception
  {
    TransferEnvelope e = getTransferData();
    return !isDuplicateEnabled() || e == null ? null : TransferUtil.insert(this, makeTransferContext(null, COPY, e), getContainer(), null);
  }

  /** Deletes the selected rows' components. */
  public CommandArtifact doDelete() throws Exception { return TransferUtil.delete(this, new Mark(getSelectedComponents())); }

  /** The selected rows as a mark, or null when nothing is selected. */
  public TransferEnvelope getTransferData()
  {
    BComponent[] s = getSelectedComponents();
    return s.length == 0 ? null : TransferEnvelope.make(new Mark(s));
  }

  public TransferContext makeTransferContext(BMouseEvent event, int action, TransferEnvelope envelope) { return new TransferContext(this, action, envelope); }

  private volatile BComponent container;
}
