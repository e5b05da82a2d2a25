/*
 * String property column that passes the base display text through an optional ColumnFormat; a
 * null format leaves the text unchanged. The three-argument constructor makes the column editable,
 * while the four-argument one uses the given mask as is.
 */
package com.prirara.nE2Link.ui.viewManagers.base;

import javax.baja.sys.Context;
import javax.baja.workbench.mgr.MgrColumn;

public class NanoFormattedStringColumn extends MgrColumn.PropString {

    private final ColumnFormat format;

    public NanoFormattedStringColumn(String name, String slotPath, ColumnFormat format) {
        super(name, slotPath, MgrColumn.EDITABLE);
        this.format = format;
    }

    public NanoFormattedStringColumn(String name, String slotPath, ColumnFormat format, int mask) {
        super(name, slotPath, mask);
        this.format = format;
    }

    @Override
    public String toDisplayString(Object row, Object value, Context cx) {
        String displayString = super.toDisplayString(row, value, cx);
        if (format != null)
            displayString = format.format(displayString);
        return displayString;
    }
}
