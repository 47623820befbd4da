/* Stand-in for the maker's ERP client library, which can't be had (see README): a session on the data file's content. */
package de.dalrivex.ceks.jedp;

public class EDPSession {

	private final ErpData data;

	public EDPSession(ErpData data) {
		this.data = data;
	}

	public ErpData getData() {
		return data;
	}

	public EDPQuery createQuery() {
		return new EDPQuery(this, data);
	}

	public EDPEditor createEditor() {
		return new EDPEditor(data);
	}

	public boolean isConnected() {
		return true;
	}
}
