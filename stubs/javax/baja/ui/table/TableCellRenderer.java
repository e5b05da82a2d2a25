// Stand-in for the Niagara host API (javax.baja.ui.table): plain, single-VM, called members only.
package javax.baja.ui.table;

import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.gx.BFont;
import javax.baja.gx.Graphics;
import javax.baja.sys.BObject;

/** Gives the text and colours of a table's cells; nothing is painted. */
public class TableCellRenderer
{
  /** One cell: its row, column and value. */
  public static class Cell
  {
    public int row, column;
    public Object value;
    public double height;
  }

  public BTable getTable() { return table; }

  public String getCellText(Cell cell)
  {
    Object v = cell.value;
    return v == null ? "" : v instanceof BObject ? ((BObject) v).toString(null) : v.toString();
  }

  public BBrush getBackground(Cell cell) { return BColor.white.toBrush(); }

  public BBrush getForeground(Cell cell) { return BColor.black.toBrush(); }

  public BFont getFont(Cell cell) { return BFont.DEFAULT; }

  public double getPreferredCellWidth(Cell cell) { return getFont(cell).width(getCellText(cell)) + 12.0; }

  public void paintCell(Graphics g, Cell cell) {}

  public void paintCellBackground(Graphics g, Cell cell) {}

  BTable table;
}
