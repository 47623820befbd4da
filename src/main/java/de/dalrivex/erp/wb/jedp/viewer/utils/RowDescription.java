package de.dalrivex.erp.wb.jedp.viewer.utils;

import org.eclipse.swt.SWT;

/**
 * A row description for a table with columns.
 */
public class RowDescription {
	/**
	 * Describes one column of a table: its title, optional field, value source, SWT style,
	 * visibility and preferred width.
	 */
	public String name;
	public String field;
	public int source;
	public int style;
	private boolean hidden = false; 
	/**
	 * -1 means no fixed width. Only the name-and-width constructor sets another value.
	 */
	private int width = -1;
	
	/**
	 * Constructor. All values are set. 
	 * 
	 * @param name column name
	 * @param source value source
	 * @param style style of the column
	 */
	public RowDescription(String name, int source, int style){
		this.name = name;
		this.field = null;
		this.source = source;
		this.style = style;
		this.hidden = false;
	}
	
	/**
	 * Constructor.
	 */
	public RowDescription(String name, int width){
		this.name = name;
		this.field = null;
		this.source = 0;
		// Defaults for the short constructors: source 0 and centered alignment.
		this.style = SWT.CENTER;
		this.hidden = false;
		this.width = width;
	}
	
	/**
	 * Constructor.
	 */
	public RowDescription(String name){
		this.name = name;
		this.field = null;
		this.source = 0;
		this.style = SWT.CENTER;
		this.hidden = false;
		this.width = -1;
	}
	
	/**
	 * Constructor
	 */
	public RowDescription(String name, String field, int source, int style){
		this.name = name;
		this.field = field;
		this.source = source;
		this.style = style;
		this.hidden = false;
		this.width = -1;
	}
	
	/**
	 * is hidden
	 * @return boolean
	 */
	public boolean isHidden() {
		return hidden;
	}
	
	/**
	 * set hidden
	 * @param hidden 
	 */
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	
	/**
	 * return width
	 * @return int
	 */
	public int getWidth() {
		return width;
	}
	
	
}
