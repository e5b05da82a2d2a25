/*
 * Overrides only the text of a cell, so that icon values render as their icon alone.
 */
package com.prirara.nE2Link.ui;

import javax.baja.sys.BIcon;
import javax.baja.workbench.component.table.ComponentTableCellRenderer;

/**
 * Cells of the device tables: the communication status icon column shows its icon, no text.
 */
public class Ne2DeviceExtParentTableCellRenderer
  extends ComponentTableCellRenderer
{
  @Override
  public String getCellText(Cell cell)
  {
    // Values other than icons keep the base renderer's text.
    return cell.value instanceof BIcon ? "" : super.getCellText(cell);
  }
}
