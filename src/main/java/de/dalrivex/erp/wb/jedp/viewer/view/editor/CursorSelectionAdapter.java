/*
 * Drives cell editing from the table cursor. A plain selection copies the cursor row into the
 * table selection. A default selection on the cursor, such as Enter or a double-click, opens a
 * Text editor over the cell. As with the mouse variant, EditorKeyAdapter saves or discards through
 * the IEditorManager callbacks, and EditorFocusAdapter disposes the editor on focus loss. Here an
 * editor that is still open is disposed before a new one is made, and setText ignores a missing or
 * disposed editor.
 */
package de.dalrivex.erp.wb.jedp.viewer.view.editor;

import de.dalrivex.erp.wb.jedp.viewer.view.QuerySettings;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;

public class CursorSelectionAdapter extends SelectionAdapter implements IEditorManager, IEditable {
	protected Table table = null;
	protected TableCursor cursor = null;
	protected ControlEditor editor = null;
	protected IWorkbenchPage workbenchPage = null;
	protected Text text = null;
	protected QuerySettings querySettings = null;
	protected String id = null;
	protected TableItem[] items = null;
	protected HashMap<String, TableItem> map = null;
	protected TableItem editItem = null;
	protected int editColumn = 0;
	protected String viewId = null;
	protected EditorKeyAdapter editorKeyAdapter;

	public CursorSelectionAdapter(Table table, TableCursor cursor,
			ControlEditor editor, IWorkbenchPage workbenchPage, QuerySettings querySettings, String viewId) {
		this.table = table;
		this.cursor = cursor;
		this.editor = editor;
		this.workbenchPage = workbenchPage;
		this.querySettings = querySettings;
		this.viewId = viewId;
		editorKeyAdapter = null;
	}
	
	public void setQuerySettings(QuerySettings querySettings) {
		this.querySettings = querySettings;
		if (this.editorKeyAdapter != null)
			this.editorKeyAdapter.setQuerySettings(querySettings);
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Keeps the table's own selection on the cursor row, because TableKeyAdapter reads the
		// table selection to place the cursor again.
		table.setSelection(new TableItem[] { cursor.getRow() });
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {

		if ((text != null) && (!text.isDisposed())) {
			text.dispose();
		}
		text = new Text(cursor, SWT.NONE);
		// hitEnter writes to the cursor's current row and column, not to these saved values, so it
		// relies on the cursor not moving while the editor is open.
		this.editItem = cursor.getRow();
		this.editColumn = cursor.getColumn();
		text.setText(this.editItem.getText(this.editColumn));

		editorKeyAdapter = new EditorKeyAdapter(table, cursor, editor, workbenchPage, querySettings, viewId, this);
		text.addKeyListener(editorKeyAdapter);
		text.addFocusListener(new EditorFocusAdapter(cursor, this));
		editor.setEditor(text);
		text.selectAll();
		text.setFocus();
	}
	
	public void deactivateEditMode() {
		text.dispose();
	}

	@Override
	public void hitEnter() {
		TableItem row = cursor.getRow();
		int column = cursor.getColumn();
		row.setText(column, text.getText());
		text.dispose();
	}
	
	@Override
	public void dispose() {
		text.dispose();
	}

	@Override
	public String getText() {
		return text.getText();
	}

	@Override
	public void setText(String value) {
		if ((text != null) && (!text.isDisposed())) {
			text.setText(value);
		}
	}
}
