/* Stand-in for the maker's ERP client library, which can't be had (see README): queries answered from the data file. */
package de.dalrivex.ceks.jedp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class EDPQuery {

	/** One answer of startQuery: a record, or one of its rows when reading by rows. */
	private static class Line {
		ErpData.Table table;
		ErpData.Record record;
		Map<String, String> head;
		Map<String, String> row;
		int zn;
	}

	private final EDPSession session;
	private final ErpData data;
	private List<String[]> records = new ArrayList<>();
	private List<Line> lines = null;
	private List<String> requested = new ArrayList<>();
	private int cursor = -1;

	EDPQuery(EDPSession session, ErpData data) {
		this.session = session;
		this.data = data;
	}

	public EDPSession getSession() {
		return session;
	}

	private void answer(List<String[]> records) {
		this.records = records;
		this.lines = null;
		this.cursor = -1;
	}

	private static String[] layout(String... values) {
		String[] record = new String[13];
		Arrays.fill(record, "");
		for (int i = 0; i < values.length; i++) {
			record[i] = ErpData.s(values[i]);
		}
		return record;
	}

	private static String[] tableLayout(ErpData.Table t) {
		return layout(t.name, t.desc, t.num, t.type, t.typestr, t.dbnr, t.dbname, t.groupbits, t.groupnrs, t.groupnames,
				t.tableflag, t.aliveflag);
	}

	public void getTableNames() {
		List<String[]> result = new ArrayList<>();
		for (ErpData.Table table : data.tables) {
			result.add(tableLayout(table));
		}
		answer(result);
	}

	public void getTableNames(String num) throws InvalidQueryException {
		answer(new ArrayList<>(Collections.singletonList(tableLayout(data.table(num)))));
	}

	public void getFieldNames(String num) throws InvalidQueryException {
		List<String[]> result = new ArrayList<>();
		for (ErpData.Field field : data.table(num).fields) {
			result.add(layout(field.layout(field.name, field.intab)));
		}
		answer(result);
	}

	/** The fields with the given comma-separated ids ("0:id(ref),1:zn"), in that order. */
	public void getFieldNames(String num, String ids) throws InvalidQueryException {
		ErpData.Table table = data.table(num);
		List<String[]> result = new ArrayList<>();
		for (String id : ids.split(",")) {
			ErpData.Field field = ErpData.field(table, id.trim());
			result.add(layout(field.layout(field.name, field.intab)));
		}
		answer(result);
	}

	/** The field at the end of a reference path "a^b", named by the path and with the intab of its first part. */
	public void getFieldNames(String num, String path, boolean reference) throws InvalidQueryException {
		ErpData.Table table = data.table(num);
		String intab = ErpData.field(table, path.split("\\^")[0]).intab;
		ErpData.Field field = data.pathEnd(table, path);
		answer(new ArrayList<>(Collections.singletonList(layout(field.layout(path, intab)))));
	}

	public void getKeyNames(String num) throws InvalidQueryException {
		List<String[]> result = new ArrayList<>();
		for (ErpData.Key key : data.table(num).keys) {
			result.add(layout(key.name, "", key.storagename, "", "", "", "", "", "", key.storage));
		}
		answer(result);
	}

	public void getEnumerations() {
		List<String[]> result = new ArrayList<>();
		for (ErpData.Enumeration e : data.enumerations) {
			result.add(layout(e.name, e.desc, e.empty, e.length));
		}
		answer(result);
	}

	public void getEnumPos(String name) throws InvalidQueryException {
		for (ErpData.Enumeration e : data.enumerations) {
			if (e.name.equals(name)) {
				List<String[]> result = new ArrayList<>();
				for (ErpData.Position p : e.positions) {
					result.add(layout(p.code, p.text, "", "", "", p.lic));
				}
				answer(result);
				return;
			}
		}
		throw new InvalidQueryException("unknown enumeration " + name);
	}

	public EDPEKSArtInfo[] getRefTypeInfoArray(String type) {
		List<EDPEKSArtInfo> result = new ArrayList<>();
		for (ErpData.Table table : data.referredTables(type)) {
			result.add(new EDPEKSArtInfo(table.dbnr, table.groupnrs, table.dbname, table.groupnames));
		}
		return result.toArray(new EDPEKSArtInfo[result.size()]);
	}

	/**
	 * Records of a table whose alive flag equals aliveFlag (9: all) and that meet the conditions
	 * (";"-separated, "field==value" equal, "field=value" starts with), ordered by the key's field.
	 */
	public void startQuery(String num, String key, String conditions, boolean byRows, int aliveFlag, boolean forward,
			boolean andJunction, String[] fields, int offset, int datasetSize) throws InvalidQueryException {
		ErpData.Table table = data.table(num);
		for (String id : fields) {
			data.pathEnd(table, id);
		}
		List<String[]> criteria = new ArrayList<>();
		for (String condition : ErpData.s(conditions).split(";")) {
			if (condition.trim().isEmpty()) {
				continue;
			}
			int at = condition.indexOf('=');
			if (at < 1) {
				throw new InvalidQueryException("invalid condition " + condition);
			}
			boolean equal = condition.startsWith("==", at);
			String field = condition.substring(0, at).trim();
			data.pathEnd(table, field);
			criteria.add(new String[] { field, condition.substring(at + (equal ? 2 : 1)), equal ? "==" : "=" });
		}
		String order = key == null || key.isEmpty() ? null : key;
		if (order != null) {
			ErpData.field(table, order);
		}

		List<Line> result = new ArrayList<>();
		for (ErpData.Record record : table.records) {
			if (aliveFlag != 9 && !String.valueOf(aliveFlag).equals(record.alive)) {
				continue;
			}
			List<Map<String, String>> rows = record.rows;
			int count = byRows && !rows.isEmpty() ? rows.size() : 1;
			for (int i = 0; i < count; i++) {
				Line line = new Line();
				line.table = table;
				line.record = record;
				line.head = record.head;
				line.row = byRows && !rows.isEmpty() ? rows.get(i) : null;
				line.zn = line.row == null ? 0 : i + 1;
				if (meets(line, criteria, andJunction)) {
					result.add(line);
				}
			}
		}
		if (order != null) {
			Comparator<Line> comparator = Comparator.comparing(line -> valueOf(line, order), EDPQuery::compare);
			result.sort(comparator);
		}
		if (!forward) {
			Collections.reverse(result);
		}
		int from = Math.min(Math.max(offset, 0), result.size());
		int to = datasetSize > 0 ? Math.min(from + datasetSize, result.size()) : result.size();
		lines = new ArrayList<>(result.subList(from, to));
		records = new ArrayList<>();
		requested = new ArrayList<>(Arrays.asList(fields));
		cursor = -1;
	}

	private boolean meets(Line line, List<String[]> criteria, boolean andJunction) throws InvalidQueryException {
		if (criteria.isEmpty()) {
			return true;
		}
		for (String[] criterion : criteria) {
			String value = data.value(line.table, line.record.id, line.head, line.row, line.zn, criterion[0]);
			boolean met = criterion[2].equals("==") ? value.equals(criterion[1]) : value.startsWith(criterion[1]);
			if (met != andJunction) {
				return met;
			}
		}
		return andJunction;
	}

	private String valueOf(Line line, String id) {
		try {
			return data.value(line.table, line.record.id, line.head, line.row, line.zn, id);
		} catch (InvalidQueryException e) {
			return "";
		}
	}

	/** Numbers by value, other text by its characters. */
	private static int compare(String a, String b) {
		try {
			return Long.compare(Long.parseLong(a.trim()), Long.parseLong(b.trim()));
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}

	public boolean getNextRecord() {
		int size = lines != null ? lines.size() : records.size();
		if (cursor + 1 >= size) {
			cursor = size;
			return false;
		}
		cursor++;
		return true;
	}

	public String getField(int index) {
		if (lines != null || cursor < 0 || cursor >= records.size() || index < 1 || index > 13) {
			return null;
		}
		return records.get(cursor)[index - 1];
	}

	/** A field id requested by startQuery; any other id gives null. */
	public String getField(String id) {
		if (lines == null || cursor < 0 || cursor >= lines.size() || !requested.contains(id)) {
			return null;
		}
		return valueOf(lines.get(cursor), id);
	}

	public void breakQuery() {
		records = new ArrayList<>();
		lines = null;
		cursor = -1;
	}
}
