/* Stand-in for the maker's ERP client library, which can't be had (see README): edits records of the data file's content in memory. */
package de.dalrivex.ceks.jedp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EDPEditor {

	public static final int EDIT_UPDATE = 1;
	public static final int REFTYPE_REF = 1;

	private final ErpData data;
	private ErpData.Table table;
	private ErpData.Record record;
	private Map<String, String> head;
	private List<Map<String, String>> rows;

	EDPEditor(ErpData data) {
		this.data = data;
	}

	/** Opens the record with the given id in database db for changes. */
	public void beginEdit(int mode, String db, String group, int refType, String id) throws CantBeginEditException {
		for (ErpData.Table t : data.tables) {
			for (ErpData.Record r : t.records) {
				if (t.dbnr.equals(db) && r.id.equals(id)) {
					table = t;
					record = r;
					head = new LinkedHashMap<>(r.head);
					rows = new ArrayList<>();
					for (Map<String, String> row : r.rows) {
						rows.add(new LinkedHashMap<>(row));
					}
					return;
				}
			}
		}
		throw new CantBeginEditException("no record " + id + " in database " + db);
	}

	/** Row 0 is the head, row n the table row whose zn is n; the value may not exceed the field's length. */
	public void setFieldVal(int row, String field, String value) throws CantChangeFieldValException {
		change(row, field, value, true);
	}

	/** As setFieldVal, for texts of any length. */
	public void setFText(int row, String field, String value) throws CantChangeFieldValException {
		change(row, field, value, false);
	}

	private void change(int row, String field, String value, boolean limited) throws CantChangeFieldValException {
		if (record == null) {
			throw new CantChangeFieldValException("no record in edit");
		}
		ErpData.Field definition;
		try {
			definition = ErpData.field(table, (row == 0 ? "0:" : "1:") + field);
		} catch (InvalidQueryException e) {
			throw new CantChangeFieldValException(e.getMessage());
		}
		if (row < 0 || row > rows.size()) {
			throw new CantChangeFieldValException("no row " + row + " in record " + record.id);
		}
		if (limited && value.length() > Integer.parseInt(ErpData.s(definition.length).trim())) {
			throw new CantChangeFieldValException(field + " holds at most " + definition.length + " characters");
		}
		(row == 0 ? head : rows.get(row - 1)).put(field, value);
	}

	/** Makes the changes visible to later queries. */
	public void endEditSave() throws CantSaveException {
		if (record == null) {
			throw new CantSaveException("no record in edit");
		}
		record.head = head;
		record.rows = rows;
		record = null;
	}

	public void endEditCancel() {
		record = null;
	}
}
