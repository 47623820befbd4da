package de.dalrivex.erp.wb.jedp.viewer.view.editor;

/**
 * TableItem setData keys; an item needs at least a head id to be editable.
 */
public interface IEditable {
	/** TableItem data key of item header column id */
	public static final String ITEM_KEY_HEADID = "headId";

	public static final String ITEM_KEY_TABLEID = "tableId";

	public static final String ITEM_KEY_ROWID = "row";

}
