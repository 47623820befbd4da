/*
 * Saves the width of a resized tree column to preferences. It uses the same path scheme as the
 * table listener: settings/views/<viewname>, plus /<tablename> if the column carries one, keyed by
 * the column name.
 */
package de.dalrivex.erp.wb.jedp.viewer.internal;

import java.util.prefs.Preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

public class TreeColumnListener implements Listener, IColumnListener {

    protected Tree tree = null;
    protected Preferences preferences = null;

    public TreeColumnListener(Tree tree, Preferences preferences) {
        this.tree = tree;
        this.preferences = preferences;
    }

    @Override
    public void handleEvent(Event event) {
        // Only Resize is handled; other event types, selection included, are ignored, so tree
        // columns get no sorting.
        switch (event.type) {
            case SWT.Resize:
                handleResizeEvent(event);
                break;
        }
    }

    protected void handleResizeEvent(Event event) {
        String viewname = (String) event.widget.getData(KEY_VIEWNAME);
        String tablename = (String) event.widget.getData(KEY_TABLENAME);
        String column = (String) event.widget.getData(KEY_COLUMN);

        StringBuffer preferenceNode = new StringBuffer().append(ColumnPreferenceNode).append("/").append(viewname).append(
                (tablename == null ? "" : "/" + tablename));

        int width = ((TreeColumn) event.widget).getWidth();

        preferences.node(preferenceNode.toString()).putInt(column, width);
    }
}
