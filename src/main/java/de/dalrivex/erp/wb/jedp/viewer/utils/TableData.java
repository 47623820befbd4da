/*
 * Holds one table's metadata as strings together with the Connection it belongs to, and exposes
 * twelve of those strings by column number for ISortable. FieldData instances point back to one of
 * these records.
 */
package de.dalrivex.erp.wb.jedp.viewer.utils;

import de.dalrivex.erp.wb.jedp.viewer.internal.ISortable;
import de.dalrivex.tools.connector.edp.core.Connection;

import java.io.Serializable;

public class TableData implements ISortable, Serializable{
	private static final long serialVersionUID = 1L;
	public String name;
	public String desc;
	public String num;
	public String typestr;
	public String dbname;
	public String groupnames;
	public String tableflag;
	public String aliveflag;
	public Connection connection;
	public String dbnr;
	public String groupnrs;
	public String groupbits;
	public String type;
	
	/**
	 * The argument order differs from the column order used by get. All arguments are stored as
	 * given, nulls included.
	 */
	public TableData(String name, 
					String desc, 
					String num,
					String typestr, 
					String dbname,
					String groupnames, 
					String tableflag, 
					String aliveflag,
					String dbnr, 
					String groupnrs,
					String groupbits, 
					String type, 
					Connection connection) {
		
		this.name = name;
		this.desc = desc;
		this.num = num;
		this.typestr = typestr;
		this.dbname = dbname;
		this.groupnames = groupnames;
		this.tableflag = tableflag;
		this.aliveflag = aliveflag;
		this.dbnr = dbnr;
		this.groupnrs = groupnrs;
		this.groupbits = groupbits;
		this.type = type;
		this.connection = connection;
	}

	@Override
	public String get(int index) {
		// Columns start at 1. Column 4 returns type and column 5 returns typestr, the reverse of
		// the constructor order. connection is never returned, and 0, negatives and anything above
		// 12 give null.
		switch (index) {
		case 1:
			return name;
		case 2:
			return desc;
		case 3:
			return num;
		case 4:
			return type;
		case 5:
			return typestr;
		case 6:
			return dbnr;
		case 7:
			return dbname;
		case 8:
			return groupbits;
		case 9:
			return groupnrs;	
		case 10:
			return groupnames;
		case 11:
			return tableflag;
		case 12:
			return aliveflag;
		default:
			return null;
		}
	}
	
	@Override
	public String toString() {
		// connection is left out, so the text holds only the string attributes.
		return "TableData [name=" + name + ", desc=" + desc + ", num=" + num
				+ ", typestr=" + typestr + ", dbname=" + dbname
				+ ", groupnames=" + groupnames + ", tableflag=" + tableflag
				+ ", aliveflag=" + aliveflag + ", dbnr=" + dbnr + ", groupnrs="
				+ groupnrs + ", groupbits=" + groupbits + ", type=" + type
				+ "]";
	}
}
