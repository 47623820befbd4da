/*
 * Keys under which widgets store view, table, column and sorting data, and the preference path
 * root for saved column widths.
 */
package de.dalrivex.erp.wb.jedp.viewer.internal;

public interface IColumnListener {
    public static final String KEY_VIEWNAME = "viewname";
    public static final String KEY_TABLENAME = "tablename";
    public static final String KEY_COLUMN = "column";
    public static final String SORTABLES = "sortables";
    public static final String ROWINDEX = "rowindex";

    public static final String ColumnPreferenceNode = "settings/views";
}
