/* Stand-in for the maker's ERP client library, which can't be had (see README): one table a reference type refers to. */
package de.dalrivex.ceks.jedp;

public class EDPEKSArtInfo {

	private final String refDatabaseNr, refGroupNr, refDatabaseName, refGroupName;

	public EDPEKSArtInfo(String refDatabaseNr, String refGroupNr, String refDatabaseName, String refGroupName) {
		this.refDatabaseNr = refDatabaseNr;
		this.refGroupNr = refGroupNr;
		this.refDatabaseName = refDatabaseName;
		this.refGroupName = refGroupName;
	}

	public String getRefDatabaseNr() {
		return refDatabaseNr;
	}

	public String getRefGroupNr() {
		return refGroupNr;
	}

	public String getRefDatabaseName() {
		return refDatabaseName;
	}

	public String getRefGroupName() {
		return refGroupName;
	}
}
