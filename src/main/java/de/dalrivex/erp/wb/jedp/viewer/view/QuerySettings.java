/*
 * Holds the parameters of one query: a key, the condition text, direction, junction and paging
 * values, the table data and two field lists. The single constructor sets every value and there
 * are no setters, so the values are read only through the getters. toString renders them all and
 * hands both field lists to printFields.
 */
package de.dalrivex.erp.wb.jedp.viewer.view;

import de.dalrivex.erp.wb.jedp.viewer.utils.FieldData;
import de.dalrivex.erp.wb.jedp.viewer.utils.TableData;

import java.util.List;

public class QuerySettings {
	
	private String key;
	private String conditions;
	private boolean byRows;
	private int aliveFlag;
	private boolean forward;
	private boolean andJunction;
	private int offset;
	private int datasetSize;
	private TableData tableData;
	private List<FieldData> fields;
	private List<FieldData> additionalFields;
	
	/**
	 * The lists are stored as passed and not copied, so later changes the caller makes to them
	 * show through getFields and getAdditionalFields.
	 */
	public QuerySettings(String key, String conditions, boolean byRows, int aliveFlag, boolean forward,
			boolean andJunction, int offset, int datasetSize, TableData tableData, List<FieldData> fields,
			List<FieldData> additionalFields) {
		super();
		this.key = key;
		this.conditions = conditions;
		this.byRows = byRows;
		this.aliveFlag = aliveFlag;
		this.forward = forward;
		this.andJunction = andJunction;
		this.offset = offset;
		this.datasetSize = datasetSize;
		this.tableData = tableData;
		this.fields = fields;
		this.additionalFields = additionalFields;
	}
	
	public String getKey() {
		return key;
	}
	
	public String getConditions() {
		return conditions;
	}
	
	public boolean isByRows() {
		return byRows;
	}
	
	public int getAliveFlag() {
		return aliveFlag;
	}
	
	public boolean isForward() {
		return forward;
	}
	
	public boolean isAndJunction() {
		return andJunction;
	}
	
	public int getOffset() {
		return offset;
	}
	
	public int getDatasetSize() {
		return datasetSize;
	}

	public TableData getTableData() {
		return tableData;
	}

	public List<FieldData> getFields() {
		return fields;
	}

	public List<FieldData> getAdditionalFields() {
		return additionalFields;
	}
	
	/**
	 * tableData.toString() is called explicitly, so tableData must be non-null here. Either field
	 * list may be null or empty and then prints as "[]".
	 */
	@Override
	public String toString() {
		return "QuerySettings [key=" + key + ", conditions=" + conditions + ", byRows=" + byRows + ", aliveFlag="
				+ aliveFlag + ", forward=" + forward + ", andJunction=" + andJunction + ", offset=" + offset
				+ ", datasetSize=" + datasetSize + ", tableData=" + tableData.toString() + ", fields=" + printFields(fields) + ", additionalFields="
				+ printFields(additionalFields) + "]";
	}
	
	/**
	 * Joins each field's toString with ", " and adds no brackets. For example, fields whose
	 * strings are "A" and "B" give "A, B", while a null or empty list gives "[]".
	 */
	private String printFields(List<FieldData> fields) {
		if(fields == null || fields.isEmpty()){
			return "[]";
		}
		
		return String.join(", ", fields.stream().map(f -> f.toString()).toArray(String[]::new));		
	}
}
