/* Stand-in for the maker's ERP client library, which can't be had (see README). */
package de.dalrivex.tools.edp.api;

import de.dalrivex.ceks.jedp.EDPSession;
import de.dalrivex.ceks.jedp.InvalidQueryException;

import java.util.List;

public class EDPUtils {

	public static boolean isTrue(String value) {
		return "1".equals(value) || "true".equalsIgnoreCase(value);
	}

	public static boolean isCustomGroup(EDPSession session, int databaseNumber, int groupNumber) throws EdpApiException {
		try {
			return session.getData().isCustom(databaseNumber, groupNumber);
		} catch (InvalidQueryException e) {
			throw new EdpApiException(e.getMessage());
		}
	}

	/** "db:group" of each table the reference type refers to, such as "2:1" and "2:2" for "P2:1.2". */
	public static List<String> calculateGroups(EDPSession session, String type) throws EdpApiException {
		if (type == null || !type.startsWith("P")) {
			throw new EdpApiException("not a reference type: " + type);
		}
		return session.getData().groups(type);
	}
}
