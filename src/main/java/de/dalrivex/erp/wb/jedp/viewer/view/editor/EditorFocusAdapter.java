/*
 * Ends an in-place edit when its Text loses focus. It hides the table cursor and has the owning
 * IEditorManager dispose the editor, dropping any unsaved text. Gaining focus does nothing.
 */
package de.dalrivex.erp.wb.jedp.viewer.view.editor;

import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

public class EditorFocusAdapter extends FocusAdapter {

	TableCursor cursor;
	IEditorManager editorManager;

	public EditorFocusAdapter(TableCursor cursor, IEditorManager editorManager) {
		this.cursor = cursor;
		this.editorManager = editorManager;
	}

	@Override
	public void focusGained(FocusEvent fe) {
	}

	@Override
	public void focusLost(FocusEvent fe) {
		cursor.setVisible(false);
		editorManager.dispose();
	}

}
