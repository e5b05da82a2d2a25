// Stand-in for the Niagara host API (com.tridium.ui.theme): plain, single-VM, called members only.
package com.tridium.ui.theme;

import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.ui.BWidget;

/** The colours of the user interface. */
public final class Theme
{
  private Theme() {}

  public static TableTheme table() { return TABLE; }

  public static TreeTableTheme treeTable() { return TREE_TABLE; }

  /** Colours of tables. */
  public static class TableTheme
  {
    /**
     * Fixed colours in this stub; Niagara takes Theme colours from the theme in use.
     */
    public BBrush getGridBrush() { return BColor.make(230, 230, 230).toBrush(); }

    public BBrush getSelectionForeground(BWidget table) { return BColor.black.toBrush(); }
  }

  /** Colours of tree tables. */
  public static class TreeTableTheme
  {
    public BBrush getGroupBackground() { return BColor.make(220, 220, 235).toBrush(); }
  }

  private static final TableTheme TABLE = new TableTheme();
  private static final TreeTableTheme TREE_TABLE = new TreeTableTheme();
}
