/* Stand-in for the maker's ERP client library, which can't be had (see README). */
package de.dalrivex.ceks.jedp;

public class CantBeginEditException extends EDPException {
	private static final long serialVersionUID = 1L;

	public CantBeginEditException(String message) {
		super(message);
	}
}
