/* Stand-in for the maker's ERP client library, which can't be had (see README). */
package de.dalrivex.ceks.jedp;

public class EDPTools {

	/** The data type of a field type: 5 for a reference ("P2:1.2"); the stand-in tells no other types apart. */
	public static int getDataType(String type) {
		return type != null && type.startsWith("P") ? 5 : 0;
	}
}
