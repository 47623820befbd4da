/*
 * Builds the JSON text of an esdk export from a query. The result holds one root object for the
 * queried database and group, carrying import options, head fields and table fields, plus one
 * dependent entry for each group that a reference-typed field points to. convertToESDKExportData
 * writes the root, then addHeaderFields and addTableFields split the query fields into head and
 * table fields and, through addReference, collect the referenced groups in the map field. Only
 * after both passes are the collected groups turned into the dependents array. The map is never
 * cleared, so groups gathered by earlier calls on the same instance also appear in later results.
 */
package de.dalrivex.erp.wb.jedp.viewer.view.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.dalrivex.ceks.jedp.EDPSession;
import de.dalrivex.erp.wb.jedp.viewer.utils.FieldData;
import de.dalrivex.erp.wb.jedp.viewer.utils.TableData;
import de.dalrivex.erp.wb.jedp.viewer.view.QuerySettings;
import de.dalrivex.tools.edp.api.EDPUtils;
import de.dalrivex.tools.edp.api.EdpApiException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Conversion of a {@link QuerySettings} object into a JSON format for the esdk
 * import.
 * 
 */
public class QueryConverter {

	/**
	 * Head field appended when the query lacks it, so the head fields always contain it.
	 */
	private final static String ID_HEADER = "guid"; //$NON-NLS-1$
	/**
	 * Table field appended when the query lists table fields but not this one.
	 */
	private final static String ID_TABLE = "zid"; //$NON-NLS-1$
	/**
	 * A field whose type starts with this prefix is treated as a reference, and its target groups
	 * become dependents.
	 */
	private final static String PREFIX_REFERENCE = "P"; //$NON-NLS-1$

	/**
	 * Used as a set: key and value are the same group string, so a group referenced by several
	 * fields gives one dependent. Keys are split on ":" into database and group number, e.g.
	 * "12:3" gives dbnr 12 and grnr 3. HashMap order leaves the order of dependents unspecified.
	 */
	Map<String, String> map = new HashMap<String, String>();

	/**
	 * Converts a {@link QuerySettings} object into a JSON string.
	 * 
	 * @param qs
	 *            the QuerySettings
	 * @param options
	 *            the Options
	 * @param session
	 *            the EDPSession to fetch further informations from the
	 *            data-centre.
	 * @return the JSON string. If no query data is available, the resulting JSON
	 *         string will not contain a "roots" element.
	 * @throws EdpApiException
	 *             If a problem during the calculation of dependents occurs.
	 */
	public String convertToESDKExportData(QuerySettings qs, Options options, EDPSession session) throws EdpApiException {

		Gson gson = new GsonBuilder().setPrettyPrinting().create();

		if (qs == null) {
			// Resulting object has no "roots" element.
			return gson.toJson(new JsonObject());
		}

		JsonObject exportData = new JsonObject();
		JsonArray roots = new JsonArray();
		exportData.add("roots", roots); //$NON-NLS-1$

		TableData tableData = qs.getTableData();
		String databaseNumber = tableData.dbnr;
		String groupNumber = tableData.groupnrs;
		// Both numbers must be decimal integers; otherwise parseInt throws NumberFormatException,
		// an unchecked exception that is not declared here.
		int iDatabaseNumber = Integer.parseInt(databaseNumber);
		int iGroupNumber = Integer.parseInt(groupNumber);

		JsonObject data = new JsonObject();
		roots.add(data);

		data.addProperty("dbnr", iDatabaseNumber); //$NON-NLS-1$
		data.addProperty("grnr", iGroupNumber); //$NON-NLS-1$

		// Check identifiers
		JsonArray idsArray = new JsonArray();
		String[] ids = options.getIdentifiers();
		// The identifiers element appears only when splitting gave at least one entry; null or
		// empty entries are dropped, so "a,,b" yields ["a","b"].
		if (ids.length > 0) {
			for (String id : ids) {
				if (id == null || id.isEmpty()) {
					continue;
				}
				idsArray.add(id);
			}

			data.add("identifiers", idsArray); //$NON-NLS-1$
		}
		data.addProperty("importonce", options.isImportOnce()); //$NON-NLS-1$
		data.addProperty("standard", options.isStandard()); //$NON-NLS-1$

		// The normal flag alone decides: when it is set the mode is normal, and in every other
		// case it is tolerant.
		String importMode = "tolerant"; //$NON-NLS-1$
		if (options.isImportModeNormal()) {
			importMode = "normal"; //$NON-NLS-1$
		}
		data.addProperty("importmode", importMode); //$NON-NLS-1$

		// updateMatching is checked last, so it overrides alwaysAdd when both are set; with
		// neither set, clearBeforeImport is used.
		String rowImportMode = "clearBeforeImport"; //$NON-NLS-1$
		if (options.isRowImportModeAlwaysAdd()) {
			rowImportMode = "alwaysAdd"; //$NON-NLS-1$
		}
		if (options.isRowImportModeUpdateMatching()) {
			rowImportMode = "updateMatching"; //$NON-NLS-1$
		}
		data.addProperty("rowimportmode", rowImportMode); //$NON-NLS-1$

		List<FieldData> fields = qs.getFields();

		JsonArray headerFields = new JsonArray();
		data.add("headfields", headerFields); //$NON-NLS-1$
		// Both passes fill the map before the dependents are built below, so their order relative
		// to each other does not affect the dependents.
		addHeaderFields(fields, headerFields, session);

		JsonArray tableFields = new JsonArray();
		data.add("tablefields", tableFields); //$NON-NLS-1$
		addTableFields(fields, tableFields, session);

		// Without reference fields, or without a session, the map stays empty and no dependents
		// element is written.
		if (!map.isEmpty()) {
			JsonArray dependents = new JsonArray();
			exportData.add("dependents", dependents); //$NON-NLS-1$

			for (String key : map.keySet()) {
				String[] parts = key.split(":"); //$NON-NLS-1$
				JsonObject dep = new JsonObject();
				int refDatabaseNumber = Integer.parseInt(parts[0]);
				int refGroupNumber = Integer.parseInt(parts[1]);
				dep.addProperty("dbnr", refDatabaseNumber); //$NON-NLS-1$
				dep.addProperty("grnr", refGroupNumber); //$NON-NLS-1$

				// The "standard" property is evaluated per dependent.
				boolean standard = isStandard(refDatabaseNumber, refGroupNumber, session);
				dep.addProperty("standard", standard); //$NON-NLS-1$

				JsonArray hf = new JsonArray();
				// Dependents carry only the id head field and an empty table-field list.
				hf.add(ID_HEADER);
				dep.add("headfields", hf); //$NON-NLS-1$

				JsonArray tf = new JsonArray();
				dep.add("tablefields", tf); //$NON-NLS-1$

				dependents.add(dep);
			}

		}

		String json = gson.toJson(exportData);
		return json;
	}

	private boolean isStandard(int databaseNumber, int groupNumber, EDPSession session) throws EdpApiException {
		return !EDPUtils.isCustomGroup(session, databaseNumber, groupNumber);
	}

	/**
	 * Fields whose intab is not true by EDPUtils.isTrue count as head fields; the rest go to
	 * addTableFields. Names keep the query's order, with guid last when it is added.
	 */
	private void addHeaderFields(List<FieldData> fields, JsonArray array, EDPSession session) throws EdpApiException {
		boolean hasId = false;
		for (FieldData fd : fields) {
			if (isHeaderField(fd.getIntab())) {
				String name = fd.getName();
				array.add(name);
				if (ID_HEADER.equals(name)) {
					hasId = true;
				}
				// getType must not return null, or startsWith throws.
				if (fd.getType().startsWith(PREFIX_REFERENCE)) {
					addReference(fd, session);
				}
			}
		}
		if (!hasId) {
			array.add(ID_HEADER);
		}
	}

	private void addTableFields(List<FieldData> fields, JsonArray array, EDPSession session) throws EdpApiException {
		boolean hasId = false;
		for (FieldData fd : fields) {
			if (!isHeaderField(fd.getIntab())) {
				String name = fd.getName();
				array.add(name);
				if (ID_TABLE.equals(name)) {
					hasId = true;
				}
				if (fd.getType().startsWith(PREFIX_REFERENCE)) {
					addReference(fd, session);
				}
			}
		}
		// Unlike the head fields, an empty table-field list stays empty: zid is only added next to
		// at least one table field.
		if (!hasId && array.size() > 0) {
			array.add(ID_TABLE);
		}
	}

	private void addReference(FieldData fd, EDPSession session) throws EdpApiException {
		// Without a session no groups can be calculated, so references then add no dependents.
		if (session == null) {
			return;
		}

		String reference = fd.getType();
		// The whole type string, prefix included, is passed on; each returned group must hold a
		// database and a group number separated by a colon for the parsing in
		// convertToESDKExportData.
		List<String> groups = EDPUtils.calculateGroups(session, reference);
		for (String g : groups) {
			map.put(g, g);
		}
	}

	private boolean isHeaderField(String intab) {
		// A field is a head field unless EDPUtils reads its intab value as true.
		return !EDPUtils.isTrue(intab);
	}

	/**
	 * Import settings taken from the wizard and stored unchanged; the identifiers are kept as one
	 * comma-separated string.
	 */
	public static class Options {
		private String identifiers;
		private boolean importOnce;
		private boolean standard;
		private boolean importModeTolerant;
		private boolean importModeNormal;
		private boolean rowImportModeClearBeforeImport;
		private boolean rowImportModeAlwaysAdd;
		private boolean rowImportModeUpdateMatching;

		public Options(String identifiers, boolean importOnce, boolean standard, boolean importModeTolerant,
				boolean importModeNormal, boolean rowImportModeClearBeforeImport, boolean rowImportModeAlwaysAdd,
				boolean rowImportModeUpdateMatching) {
			super();
			this.identifiers = identifiers;
			this.importOnce = importOnce;
			this.standard = standard;
			this.importModeTolerant = importModeTolerant;
			this.importModeNormal = importModeNormal;
			this.rowImportModeClearBeforeImport = rowImportModeClearBeforeImport;
			this.rowImportModeAlwaysAdd = rowImportModeAlwaysAdd;
			this.rowImportModeUpdateMatching = rowImportModeUpdateMatching;
		}

		/**
		 * Null or empty gives an empty array; otherwise the string is split on commas without
		 * trimming, so "a, b" gives "a" and " b".
		 */
		public String[] getIdentifiers() {
			if (identifiers == null || identifiers.isEmpty()) {
				return new String[] {};
			}
			return identifiers.split(",");
		}

		public boolean isImportModeNormal() {
			return importModeNormal;
		}

		public boolean isImportModeTolerant() {
			return importModeTolerant;
		}

		public boolean isImportOnce() {
			return importOnce;
		}

		public boolean isStandard() {
			return standard;
		}

		public boolean isRowImportModeAlwaysAdd() {
			return rowImportModeAlwaysAdd;
		}

		public boolean isRowImportModeClearBeforeImport() {
			return rowImportModeClearBeforeImport;
		}

		public boolean isRowImportModeUpdateMatching() {
			return rowImportModeUpdateMatching;
		}
	}
}
