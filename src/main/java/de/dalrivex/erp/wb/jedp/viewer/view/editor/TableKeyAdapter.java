/*
 * On key release, moves the table cursor to the first selected row, keeping its column, then shows
 * and focuses it. Releases that are part of a Control or Shift combination return early, so the
 * cursor hidden by CursorKeyAdapter stays hidden during a modifier selection. Releasing the lone
 * modifier restores it.
 */
package de.dalrivex.erp.wb.jedp.viewer.view.editor;

import de.dalrivex.erp.wb.jedp.viewer.internal.LogManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class TableKeyAdapter extends KeyAdapter {

	TableCursor cursor;
	Table table;

	public TableKeyAdapter(Table table, TableCursor cursor) {
		this.cursor = cursor;
		this.table = table;
	}

	public void keyReleased(KeyEvent e) {
		if (cursor == null) {
			return;
		}
		if ((e.keyCode == SWT.CONTROL) && ((e.stateMask & SWT.SHIFT) != 0)) {
			return;
		}
		if ((e.keyCode == SWT.SHIFT)
				&& ((e.stateMask & SWT.CONTROL) != 0)) {
			return;
		}
		if ((e.keyCode != SWT.CONTROL)
				&& ((e.stateMask & SWT.CONTROL) != 0)) {
			return;
		}
		if ((e.keyCode != SWT.SHIFT)
				&& ((e.stateMask & SWT.SHIFT) != 0)) {
			return;
		}

		try {
			TableItem row = null;
			TableItem[] selection = table.getSelection();
			// With an empty selection the cursor keeps its position but is still shown and
			// focused.
			if (selection.length != 0) {
				row = selection[0];
				table.showItem(row);
				cursor.setSelection(row, cursor.getColumn());
			}
			cursor.setVisible(true);
			cursor.setFocus();
		} catch (Exception ex) {
			LogManager.logError(ex.getMessage(), ex, this.getClass());
		}
	}

}
