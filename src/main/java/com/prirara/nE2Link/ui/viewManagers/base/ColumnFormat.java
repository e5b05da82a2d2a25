package com.prirara.nE2Link.ui.viewManagers.base;

/**
 * Identity formatter that returns the text unchanged. Subclasses override format() to change a
 * column's display text.
 */
public class ColumnFormat {
    public String format(String value) {
        return value;
    }
}
