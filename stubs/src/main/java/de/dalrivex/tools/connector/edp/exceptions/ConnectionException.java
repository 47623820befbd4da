/* Stand-in for the maker's ERP client library, which can't be had (see README). */
package de.dalrivex.tools.connector.edp.exceptions;

public class ConnectionException extends Exception {
	private static final long serialVersionUID = 1L;

	public ConnectionException(String message) {
		super(message);
	}
}
