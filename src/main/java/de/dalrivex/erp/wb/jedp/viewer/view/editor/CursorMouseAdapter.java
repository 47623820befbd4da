/*
 * Opens an in-place Text editor over the cursor's cell on each mouse down, filled with the cell's
 * current text. An EditorKeyAdapter saves on Enter and discards on Escape, calling back through
 * IEditorManager. On those callbacks, hitEnter copies the typed text into the cell and disposes
 * the editor, and dispose only disposes it. An EditorFocusAdapter disposes the editor when it
 * loses focus.
 */
package de.dalrivex.erp.wb.jedp.viewer.view.editor;

import de.dalrivex.erp.wb.jedp.viewer.view.QuerySettings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;

public class CursorMouseAdapter extends MouseAdapter implements IEditorManager {

	Table table;
	TableCursor cursor;
	IWorkbenchPage workbenchPage;
	ControlEditor editor;
	QuerySettings querySettings;
	String viewId;
	Text text;
	EditorKeyAdapter editorKeyAdapter;

	public CursorMouseAdapter(Table table, TableCursor cursor,
			ControlEditor editor, IWorkbenchPage workbench, QuerySettings querySettings, String viewId) {
		this.table = table;
		this.cursor = cursor;
		this.editor = editor;
		this.workbenchPage = workbench;
		this.querySettings = querySettings;
		this.viewId = viewId;
		editorKeyAdapter = null;
	}
	
	/**
	 * Also passes the settings to the key adapter of an open editor, so a later Enter saves to and
	 * refreshes from these settings.
	 */
	public void setQuerySettings(QuerySettings querySettings) {
		this.querySettings = querySettings;
		if (this.editorKeyAdapter != null)
			this.editorKeyAdapter.setQuerySettings(querySettings);
	}

	@Override
	public void mouseDown(MouseEvent e) {

		text = new Text(cursor, SWT.NONE);
		TableItem row = cursor.getRow();
		int column = cursor.getColumn();
		text.setText(row.getText(column));

		editorKeyAdapter = new EditorKeyAdapter(table, cursor, editor, workbenchPage, querySettings, viewId, this);
		text.addKeyListener(editorKeyAdapter);
		text.addFocusListener(new EditorFocusAdapter(cursor, this));
		// ControlEditor places the Text over the cursor. Selecting all before focusing lets the
		// first keystroke replace the old value.
		editor.setEditor(text);
		text.selectAll();
		text.setFocus();
	}

	@Override
	public void hitEnter() {
		TableItem row = cursor.getRow();
		int column = cursor.getColumn();
		row.setText(column, text.getText());
		text.dispose();
		editorKeyAdapter = null;
	}

	@Override
	public void dispose() {
		text.dispose();
		editorKeyAdapter = null;
	}

	@Override
	public String getText() {
		return text.getText();
	}

	@Override
	public void setText(String value) {
		text.setText(value);
	}
}
