/*
 * Checks the ESDK JSON that QueryConverter builds from a QuerySettings, parsed with Gson and read
 * under "roots" and "dependents". Each conversion test builds fields with the helpers, converts
 * them with a session requested from the ConnectionUtils default connection, and then checks
 * identifiers, import modes, head and table field lists, and dependent records. The last test
 * calls IdentifiersTester directly.
 */
package de.dalrivex.erp.wb.jedp.viewer.view.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.dalrivex.ceks.jedp.EDPSession;
import de.dalrivex.erp.wb.jedp.viewer.utils.FieldData;
import de.dalrivex.erp.wb.jedp.viewer.utils.TableData;
import de.dalrivex.erp.wb.jedp.viewer.view.QuerySettings;
import de.dalrivex.erp.wb.jedp.viewer.view.handler.esdk.IdentifiersTester;
import de.dalrivex.tools.connector.edp.util.ConnectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The ESDK JSON of a query: identifiers, import modes, head and table fields, and dependents. */
public class QueryConverterTest {

	/**
	 * Only name, type and intab vary, and name fills several positions; intab "0" puts a field
	 * among the head fields and "1" among the table fields.
	 */
	static FieldData field(String name, String type, String intab) {
		return new FieldData(null, name, "S", "10", type, name, intab, "0", "0", "0", name, "1", "1", "3", false);
	}

	/**
	 * The third argument joins dbnr and groupnrs with a colon, so table("4", "1") passes "4:1".
	 */
	static TableData table(String dbnr, String groupnrs) {
		return new TableData("T", "T", dbnr + ":" + groupnrs, "", "", "", "1", "1", dbnr, groupnrs, groupnrs, "1", null);
	}

	static JsonObject convert(QueryConverter.Options options, FieldData... fields) throws Exception {
		EDPSession session = ConnectionUtils.getDefaultConnection().requestEDPSession();
		// The root table is table("4", "1"), which is why the root reports dbnr 4.
		QuerySettings qs = new QuerySettings("", "", false, 9, true, true, 0, 0, table("4", "1"),
				new ArrayList<>(Arrays.asList(fields)), null);
		return JsonParser.parseString(new QueryConverter().convertToESDKExportData(qs, options, session)).getAsJsonObject();
	}

	/**
	 * Passes !normal and normal side by side, and the flag before alwaysAdd is true only when
	 * neither alwaysAdd nor updateMatching is set; options("guid", true, false, false) therefore
	 * gives false, true, true, false, false after the first two values.
	 */
	static QueryConverter.Options options(String identifiers, boolean normal, boolean alwaysAdd, boolean updateMatching) {
		return new QueryConverter.Options(identifiers, true, false, !normal, normal, !alwaysAdd && !updateMatching, alwaysAdd,
				updateMatching);
	}

	static List<String> strings(JsonArray array) {
		List<String> list = new ArrayList<>();
		for (JsonElement e : array) {
			list.add(e.getAsString());
		}
		return list;
	}

	@Test
	public void identifiersSkipBlanksAndAreLeftOutWhenEmpty() throws Exception {
		// The empty entry between the commas is dropped, so "a,,b" yields [a, b].
		JsonObject root = convert(options("a,,b", true, false, false), field("nummer", "GZ6", "0")).getAsJsonArray("roots")
				.get(0).getAsJsonObject();
		assertEquals(Arrays.asList("a", "b"), strings(root.getAsJsonArray("identifiers")));
		assertEquals(4, root.get("dbnr").getAsInt());
		assertTrue(root.get("importonce").getAsBoolean());
		root = convert(options("", true, false, false), field("nummer", "GZ6", "0")).getAsJsonArray("roots").get(0)
				.getAsJsonObject();
		// An empty identifier string removes the key entirely rather than writing an empty array.
		assertFalse(root.has("identifiers"));
		root = convert(options(",a", true, false, false), field("nummer", "GZ6", "0")).getAsJsonArray("roots").get(0)
				.getAsJsonObject();
		assertEquals(Arrays.asList("a"), strings(root.getAsJsonArray("identifiers")));
	}

	@Test
	public void importModesFallBackAndUpdateMatchingWins() throws Exception {
		// Each row holds normal, alwaysAdd, updateMatching, the expected importmode and the
		// expected rowimportmode; the third row sets both alwaysAdd and updateMatching, and
		// updateMatching wins.
		String[][] cases = { { "true", "false", "false", "normal", "clearBeforeImport" },
				{ "false", "true", "false", "tolerant", "alwaysAdd" }, { "true", "true", "true", "normal", "updateMatching" } };
		for (String[] c : cases) {
			JsonObject root = convert(options("guid", Boolean.parseBoolean(c[0]), Boolean.parseBoolean(c[1]),
					Boolean.parseBoolean(c[2])), field("nummer", "GZ6", "0")).getAsJsonArray("roots").get(0).getAsJsonObject();
			assertEquals(Arrays.asList(c[3], c[4]),
					Arrays.asList(root.get("importmode").getAsString(), root.get("rowimportmode").getAsString()));
		}
	}

	@Test
	public void headAndTableFieldsGetTheirIdentifiersAndReferencesBecomeDependents() throws Exception {
		JsonObject json = convert(options("guid", true, false, false), field("guid", "ID", "0"), field("country", "P3:1", "0"),
				field("artikel", "P2:1.2", "1"));
		JsonObject root = json.getAsJsonArray("roots").get(0).getAsJsonObject();
		assertEquals(Arrays.asList("guid", "country"), strings(root.getAsJsonArray("headfields")));
		// The table fields get "zid" appended after the fields given.
		assertEquals(Arrays.asList("artikel", "zid"), strings(root.getAsJsonArray("tablefields")));
		List<String> dependents = new ArrayList<>();
		for (JsonElement e : json.getAsJsonArray("dependents")) {
			JsonObject dep = e.getAsJsonObject();
			// get returns JsonElement, so headfields prints as JSON text such as ["guid"].
			dependents.add(dep.get("dbnr") + ":" + dep.get("grnr") + " " + dep.get("standard") + " " + dep.get("headfields"));
		}
		// Sorting makes the comparison independent of the order of dependents.
		dependents.sort(null);
		// Type P2:1.2 yields two standard dependents, 2:1 and 2:2, while P3:1 yields a
		// non-standard 3:1.
		assertEquals(Arrays.asList("2:1 true [\"guid\"]", "2:2 true [\"guid\"]", "3:1 false [\"guid\"]"), dependents);

		json = convert(options("guid", true, false, false), field("nummer", "GZ6", "0"));
		root = json.getAsJsonArray("roots").get(0).getAsJsonObject();
		// Without a guid field, "guid" is appended to the head fields.
		assertEquals(Arrays.asList("nummer", "guid"), strings(root.getAsJsonArray("headfields")));
		assertEquals(0, root.getAsJsonArray("tablefields").size());
		assertFalse(json.has("dependents"));
	}

	@Test
	public void identifiersAllowOnlyLettersDigitsAndCommas() {
		assertTrue(IdentifiersTester.containsCharactersNumbersAndCommas("a,b1,C2"));
		// The empty string passes, while a space, a semicolon, a hyphen, an umlaut or a trailing
		// space fails.
		assertTrue(IdentifiersTester.containsCharactersNumbersAndCommas(""));
		for (String wrong : new String[] { "a b", "a;b", "ä", "a-b", "guid " }) {
			assertFalse(wrong, IdentifiersTester.containsCharactersNumbersAndCommas(wrong));
		}
	}
}
