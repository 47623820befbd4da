/* Stand-in for the maker's ERP client library, which can't be had (see README). */
package de.dalrivex.ceks.jedp;

public class ConnectionLostException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ConnectionLostException(String message) {
		super(message);
	}
}
