/*
 * Handles column events of one SWT table. Resizing a column saves its width to preferences, and
 * clicking a column header sorts the rows by that column. The rows are not held here; they are
 * read from the table's data under SORTABLES and sorted in place with AlphaNumericComparator. The
 * table is then cleared so it shows the new order.
 */
package de.dalrivex.erp.wb.jedp.viewer.internal;

import java.util.Collections;
import java.util.List;
import java.util.prefs.Preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class TableColumnListener implements Listener, IColumnListener {

    protected Table table = null;
    protected Preferences preferences = null;

    public TableColumnListener(Table table, Preferences preferences) {
        this.table = table;
        this.preferences = preferences;
    }

    @Override
    public void handleEvent(Event event) {
        switch (event.type) {
            case SWT.Resize:
                handleResizeEvent(event);
                break;

            case SWT.Selection:
                handleSelectionEvent(event);
                break;
        }
    }

    protected void handleResizeEvent(Event event) {
        String viewname = (String) event.widget.getData(KEY_VIEWNAME);
        String tablename = (String) event.widget.getData(KEY_TABLENAME);
        String column = (String) event.widget.getData(KEY_COLUMN);

        // The path is settings/views/<viewname>, plus /<tablename> when set, with the width stored
        // under the column name; viewname "fields" without a table gives settings/views/fields.
        StringBuffer preferenceNode = new StringBuffer().append(ColumnPreferenceNode).append("/").append(viewname).append(
                (tablename == null ? "" : "/" + tablename));

        int width = ((TableColumn) event.widget).getWidth();

        preferences.node(preferenceNode.toString()).putInt(column, width);
    }

    protected void handleSelectionEvent(Event event) {
        if (event.widget instanceof TableColumn) {
            TableColumn sortColumn = table.getSortColumn();
            TableColumn currentColumn = (TableColumn) event.widget;
            int sortdirection = table.getSortDirection();
            int sortorder = AlphaNumericComparator.SORTORDER_UP;

            // Clicking the sorted column again flips its direction: ascending turns descending,
            // and descending or no direction turns ascending. A newly clicked column always starts
            // ascending.
            if (sortColumn == currentColumn) {
                if (sortdirection == SWT.UP) {
                    sortdirection = SWT.DOWN;
                    sortorder = AlphaNumericComparator.SORTORDER_DOWN;

                } else {
                    sortdirection = SWT.UP;
                }

            } else {
                table.setSortColumn(currentColumn);
                sortdirection = SWT.UP;
            }

            @SuppressWarnings("unchecked")
            List<ISortable> sortables = (List<ISortable>) table.getData(IColumnListener.SORTABLES);
            // The column must carry an Integer under ROWINDEX; it selects the value each row
            // returns from get.
            int index = (Integer) currentColumn.getData(IColumnListener.ROWINDEX);
            AlphaNumericComparator anc = new AlphaNumericComparator(index, sortorder);
            Collections.sort(sortables, anc);

            table.setSortDirection(sortdirection);
            // For a virtual table, clearAll makes it request item contents again, now from the
            // re-sorted list.
            table.clearAll();
        }
    }
}
