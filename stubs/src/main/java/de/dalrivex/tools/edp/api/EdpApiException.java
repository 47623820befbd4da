/* Stand-in for the maker's ERP client library, which can't be had (see README). */
package de.dalrivex.tools.edp.api;

public class EdpApiException extends Exception {
	private static final long serialVersionUID = 1L;

	public EdpApiException(String message) {
		super(message);
	}
}
