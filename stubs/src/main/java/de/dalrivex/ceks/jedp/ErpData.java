/* Stand-in for the maker's ERP server, which can't be had (see README): the ERP content read from a JSON data file. */
package de.dalrivex.ceks.jedp;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ErpData {

	public static class Table {
		String num, name, desc, type, typestr, dbnr, dbname, groupbits, groupnrs, groupnames, tableflag, aliveflag;
		boolean custom;
		List<Field> fields = new ArrayList<>();
		List<Key> keys = new ArrayList<>();
		List<Record> records = new ArrayList<>();
	}

	public static class Field {
		String name, category, length, desc, type, intab, isskip, englname, scrprotection, priodisp, prioedit, iscustom,
				isalias;

		boolean isHead() {
			return !"1".equals(intab);
		}

		String[] layout(String name, String intab) {
			return new String[] { name, category, length, desc, type, intab, isskip, englname, scrprotection, priodisp,
					prioedit, iscustom, isalias };
		}
	}

	public static class Key {
		String name, storage, storagename;
	}

	public static class Record {
		String id, alive;
		Map<String, String> head = new LinkedHashMap<>();
		List<Map<String, String>> rows = new ArrayList<>();
	}

	public static class Enumeration {
		String name, desc, empty, length;
		List<Position> positions = new ArrayList<>();
	}

	public static class Position {
		String code, text, lic;
	}

	List<Table> tables = new ArrayList<>();
	List<Enumeration> enumerations = new ArrayList<>();

	public static ErpData read(File file) throws IOException {
		try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			ErpData data = new Gson().fromJson(reader, ErpData.class);
			if (data == null) {
				throw new IOException("empty data file " + file);
			}
			return data;
		}
	}

	/** A missing value reads as "", since the views hand every value to SWT. */
	static String s(String value) {
		return value == null ? "" : value;
	}

	Table table(String num) throws InvalidQueryException {
		for (Table table : tables) {
			if (table.num.equals(num)) {
				return table;
			}
		}
		throw new InvalidQueryException("unknown table " + num);
	}

	/** Whether the table db:group holds custom data. */
	public boolean isCustom(int db, int group) throws InvalidQueryException {
		return table(db + ":" + group).custom;
	}

	/** "db:group" of each table a reference type refers to. */
	public List<String> groups(String type) {
		List<String> groups = new ArrayList<>();
		for (Table table : referredTables(type)) {
			groups.add(table.num);
		}
		return groups;
	}

	/** A field id such as "0:name", "1:name(ref)" or a plain name (head fields first). */
	static Field field(Table table, String id) throws InvalidQueryException {
		String name = plain(id);
		String intab = null;
		if (name.length() > 2 && name.charAt(1) == ':') {
			intab = name.substring(0, 1);
			name = name.substring(2);
		}
		Field found = null;
		for (Field field : table.fields) {
			if (!field.name.equals(name) || (intab != null && !intab.equals(s(field.intab)))) {
				continue;
			}
			if (found == null || (field.isHead() && !found.isHead())) {
				found = field;
			}
		}
		if (found == null) {
			throw new InvalidQueryException("unknown field " + id + " in table " + table.num);
		}
		return found;
	}

	static String plain(String id) {
		return id.endsWith("(ref)") ? id.substring(0, id.length() - 5) : id;
	}

	/** The tables a reference type names: "P2:1.2" refers to tables 2:1 and 2:2. */
	List<Table> referredTables(String type) {
		List<Table> result = new ArrayList<>();
		if (type == null || !type.startsWith("P") || type.indexOf(':') < 0) {
			return result;
		}
		String db = type.substring(1, type.indexOf(':'));
		for (String group : type.substring(type.indexOf(':') + 1).split("\\.")) {
			for (Table table : tables) {
				if (table.num.equals(db + ":" + group)) {
					result.add(table);
				}
			}
		}
		return result;
	}

	/** The last field of a reference path "a^b^c", each part after the first looked up in the tables the part before refers to. */
	Field pathEnd(Table table, String path) throws InvalidQueryException {
		String[] parts = plain(path).split("\\^");
		Field field = field(table, parts[0]);
		for (int i = 1; i < parts.length; i++) {
			Field next = null;
			for (Table referred : referredTables(field.type)) {
				for (Field candidate : referred.fields) {
					if (next == null && candidate.name.equals(parts[i])) {
						next = candidate;
					}
				}
			}
			if (next == null) {
				throw new InvalidQueryException("no field " + parts[i] + " behind " + parts[i - 1] + " in " + path);
			}
			field = next;
		}
		return field;
	}

	/** The value of a field id, or of a reference path, in one record (and one of its rows, or none). */
	String value(Table table, String recordId, Map<String, String> head, Map<String, String> row, int zn, String id)
			throws InvalidQueryException {
		String[] parts = plain(id).split("\\^");
		Field field = field(table, parts[0]);
		String value = plainValue(field, recordId, head, row, zn);
		for (int i = 1; i < parts.length; i++) {
			Record target = null;
			Table targetTable = null;
			for (Table referred : referredTables(field.type)) {
				for (Record record : referred.records) {
					if (target == null && record.id.equals(value)) {
						target = record;
						targetTable = referred;
					}
				}
			}
			if (target == null) {
				return "";
			}
			field = field(targetTable, parts[i]);
			value = plainValue(field, target.id, target.head, null, 0);
		}
		return value;
	}

	private static String plainValue(Field field, String recordId, Map<String, String> head, Map<String, String> row, int zn) {
		if (field.isHead()) {
			return "id".equals(field.name) ? recordId : s(head.get(field.name));
		}
		if (row == null) {
			return "";
		}
		return "zn".equals(field.name) ? String.valueOf(zn) : s(row.get(field.name));
	}
}
