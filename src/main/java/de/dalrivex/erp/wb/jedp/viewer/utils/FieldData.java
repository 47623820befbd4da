/*
 * Holds the metadata of one field as strings, linked to the TableData it belongs to. The id is
 * built at construction as intab, a colon and name. externalName starts equal to name and can be
 * replaced later. get exposes thirteen attributes by column number for ISortable, and index and
 * isSelected hold per-row state that neither constructor takes as input.
 */
package de.dalrivex.erp.wb.jedp.viewer.utils;

import de.dalrivex.erp.wb.jedp.viewer.internal.ISortable;

import java.io.Serializable;

public class FieldData implements ISortable, Serializable {

	private static final long serialVersionUID = 1L;
	public TableData tableData;
	public String name;
	public String category;
	public String length;
	public String type;
	public String desc;
	public String intab;
	public String isskip;
	public boolean assignment;
	public String id;
	/**
	 * Set through setIndex and 0 until then. It is not the column number passed to get.
	 */
	private int index;
	public String isalias;
	public String iscustom;
	public String englname;
	public String priodisp;
	public String prioedit;
	public String scrprotection;
	/**
	 * Starts as name in both constructors and changes only through setExternalName. id is not
	 * updated when it changes.
	 */
	private String externalName = null;
	public boolean isSelected = false;
	
	public FieldData(TableData tData, 
			String name,
			String category,
			String length,
			String type,
			String desc,
			String intab,
			String isskip,
			String isalias,
			String iscustom,
			String englname,
			String priodisp,
			String prioedit,
			String scrprotection,
			boolean assignment) {
		
		this.tableData = tData;
		this.name = name;
		this.category = category;
		this.length = length;
		this.type = type;
		this.desc = desc;
		this.intab = intab;
		this.isskip = isskip;
		this.isalias = isalias;
		this.iscustom = iscustom;
		this.englname = englname;
		this.priodisp = priodisp;
		this.prioedit = prioedit;
		this.scrprotection = scrprotection;
		this.assignment = assignment;
		// String concatenation turns a null intab or name into the text "null". For example, intab
		// null and name "nr" give "null:nr".
		this.id = intab + ":" + name;
		externalName = name;
	}

	/**
	 * Copies the attributes of fData but attaches tData instead of fData's table. index,
	 * isSelected and externalName are not copied: they start as 0, false and the copied name.
	 */
	public FieldData(TableData tData, FieldData fData) {
		this.tableData = tData;
		this.name = fData.name;
		this.category = fData.category;
		this.length = fData.length;
		this.type = fData.type;
		this.desc = fData.desc;
		this.intab = fData.intab;
		this.isskip = fData.isskip;
		this.isalias = fData.isalias;
		this.iscustom = fData.iscustom;
		this.englname = fData.englname;
		this.priodisp = fData.priodisp;
		this.prioedit = fData.prioedit;
		this.scrprotection = fData.scrprotection;
		this.assignment = fData.assignment;
		// intab and name here are the fields already set above, so id is rebuilt from the copied
		// values instead of being taken from fData.id.
		this.id = intab + ":" + name;
		externalName = name;
	}

	public int getIndex(){
		return index;
	}
	
	public void setIndex(int index){
		this.index = index;
	}
	
	@Override
	public String get(int index) {
		// Column numbers start at 1, and their order differs from the field order: 4 is desc and 5
		// is type. Index 0, negatives and anything above 13 return null, and so does any field
		// that is null.
		switch (index) {
		case 1:
			return name;
		case 2:
			return category;
		case 3:
			return length;
		case 4:
			return desc;
		case 5:
			return type;
		case 6:
			return intab;
		case 7:
			return isskip;	
		case 8:
			return englname;
		case 9:
			return scrprotection;
		case 10:
			return priodisp;
		case 11:
			return prioedit;
		case 12:
			return iscustom;
		case 13:
			return isalias;
		default:
			return null;
		}
	}
	
	public String getExternalName() {
		return externalName;
	}

	public void setExternalName(String externalName) {
		this.externalName = externalName;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	public TableData getTableData() {
		return tableData;
	}

	public String getName() {
		return name;
	}

	public String getCategory() {
		return category;
	}

	public String getLength() {
		return length;
	}

	public String getType() {
		return type;
	}

	public String getDesc() {
		return desc;
	}

	public String getIntab() {
		return intab;
	}

	public String getIsskip() {
		return isskip;
	}

	public boolean isAssignment() {
		return assignment;
	}

	public String getId() {
		return id;
	}

	public String getIsalias() {
		return isalias;
	}

	public String getIscustom() {
		return iscustom;
	}

	public String getEnglname() {
		return englname;
	}

	public String getPriodisp() {
		return priodisp;
	}

	public String getPrioedit() {
		return prioedit;
	}

	public String getScrprotection() {
		return scrprotection;
	}
	
	public boolean isSelected(){
		return isSelected;
	}

	
	@Override
	public String toString() {
		// Includes tableData's own toString output, so every field prints its whole table record
		// as well.
		return "FieldData [tableData=" + tableData + ", name=" + name
				+ ", category=" + category + ", length=" + length + ", type="
				+ type + ", desc=" + desc + ", intab=" + intab + ", isskip="
				+ isskip + ", assignment=" + assignment + ", id=" + id
				+ ", index=" + index + ", isalias=" + isalias + ", iscustom="
				+ iscustom + ", englname=" + englname + ", priodisp="
				+ priodisp + ", prioedit=" + prioedit + ", scrprotection="
				+ scrprotection + ", externalName=" + externalName
				+ ", isSelected=" + isSelected + "]";
	}
	
	
}
