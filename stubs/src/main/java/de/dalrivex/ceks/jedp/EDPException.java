/* Stand-in for the maker's ERP client library, which can't be had (see README). */
package de.dalrivex.ceks.jedp;

public class EDPException extends Exception {
	private static final long serialVersionUID = 1L;

	public EDPException(String message) {
		super(message);
	}
}
