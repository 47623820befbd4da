/*
 * Hides the table cursor when the pressed key is Control or Shift, or arrives with either held.
 * TableKeyAdapter shows the cursor again on a plain release.
 */
package de.dalrivex.erp.wb.jedp.viewer.view.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

public class CursorKeyAdapter extends KeyAdapter {

	TableCursor cursor;

	public CursorKeyAdapter(TableCursor cursor) {
		this.cursor = cursor;
	}

	public void keyPressed(KeyEvent e) {
		if ((SWT.CONTROL == e.keyCode) || (SWT.SHIFT == e.keyCode)
				|| ((e.stateMask & SWT.CONTROL) != 0)
				|| ((e.stateMask & SWT.SHIFT) != 0)) {

			cursor.setVisible(false);
		}
	}

}
