/* Stand-in for the maker's ERP connector, which can't be had (see README): a connection to a JSON data file. */
package de.dalrivex.tools.connector.edp.core;

import de.dalrivex.ceks.jedp.EDPSession;
import de.dalrivex.ceks.jedp.ErpData;
import de.dalrivex.tools.connector.edp.exceptions.ConnectionException;

import java.io.File;

public class Connection {

	private final String name;
	private final File file;
	private ErpData data = null;

	public Connection(String name, File file) {
		this.name = name;
		this.file = file;
	}

	public String getName() {
		return name;
	}

	public File getFile() {
		return file;
	}

	/** The data file is read once, by the first request. */
	public synchronized EDPSession requestEDPSession() throws ConnectionException {
		if (data == null) {
			try {
				data = ErpData.read(file);
			} catch (Exception e) {
				throw new ConnectionException("cannot read " + file + ": " + e.getMessage());
			}
		}
		return new EDPSession(data);
	}

	/** A session holds nothing on the data file, so a released session keeps working. */
	public void release(EDPSession session) throws ConnectionException {
	}
}
