package de.dalrivex.erp.wb.jedp.viewer.utils;

import de.dalrivex.erp.wb.jedp.viewer.IconsAndFonts;
import de.dalrivex.erp.wb.jedp.viewer.internal.i18n.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * A optimize column width action.
 * The action needs a table widget and an array of row descriptions.
 * 
 */
public class OptimizeColumnWidthsAction extends Action implements Runnable {
	Table table;
	RowDescription rowDescriptions[];
	
	/**
	 * Constructor. Set the properties
	 * 
	 * @param t table widget
	 * @param rowDescriptions row descriptions of the columns, may be null
	 */
	public OptimizeColumnWidthsAction(Table t, RowDescription rowDescriptions[]){
		super(Messages.command_optimize_column_widths);
		
		table = t;
		this.rowDescriptions = rowDescriptions;
		setImageDescriptor(IconsAndFonts.getImageDescriptor(IconsAndFonts.IMG_OPTIMIZE_COLUMN_WIDTH));
		setToolTipText(Messages.command_optimize_column_widths);
	}
	
	/**
	 * execute the action
	 */
	public void run() {
		// rowDescriptions is indexed by column position and needs at least one entry per column.
		// Null packs every column.
		TableColumn columns[] = table.getColumns();
		// pack every column that is not hidden
		for (int i = 0; i<columns.length; i++){
			if (rowDescriptions==null||!rowDescriptions[i].isHidden()){
				columns[i].pack();
			} 
		}
	}
}
