/* Stand-in for the maker's ERP connector, which can't be had (see README). */
package de.dalrivex.tools.connector.edp.util;

import de.dalrivex.ceks.jedp.EDPSession;
import de.dalrivex.tools.connector.edp.core.Connection;
import de.dalrivex.tools.connector.edp.exceptions.ConnectionException;

import java.io.File;

public class ConnectionUtils {

	private static Connection connection = null;

	/**
	 * The connection to the data file named by the system property jedp.data, or null; its name is
	 * jedp.connection, or the data file's base name.
	 */
	public static synchronized Connection getDefaultConnection() {
		String path = System.getProperty("jedp.data");
		if (path == null || path.isEmpty()) {
			return null;
		}
		String base = new File(path).getName().replaceFirst("\\.[^.]*$", "");
		String name = System.getProperty("jedp.connection", base);
		if (connection == null || !connection.getName().equals(name) || !new File(path).equals(connection.getFile())) {
			connection = new Connection(name, new File(path));
		}
		return connection;
	}

	public static void releaseSession(EDPSession session) throws ConnectionException {
		Connection connection = getDefaultConnection();
		if (connection != null) {
			connection.release(session);
		}
	}
}
