/*
 * Lets a key handler commit, discard, read or overwrite an open cell editor.
 */
package de.dalrivex.erp.wb.jedp.viewer.view.editor;

public interface IEditorManager {

	void hitEnter();

	void dispose();

	String getText();

	void setText(String text);

}
