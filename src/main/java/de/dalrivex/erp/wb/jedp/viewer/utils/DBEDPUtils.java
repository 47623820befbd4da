/*
 * Two static helpers: a test for the header field name and a session release that logs failure.
 */
package de.dalrivex.erp.wb.jedp.viewer.utils;

import de.dalrivex.ceks.jedp.EDPSession;
import de.dalrivex.erp.wb.jedp.viewer.internal.LogManager;
import de.dalrivex.tools.connector.edp.exceptions.ConnectionException;
import de.dalrivex.tools.connector.edp.util.ConnectionUtils;

public class DBEDPUtils {

    /**
     * True only for the exact name "0". A null name gives false because equals is called on the
     * literal.
     */
    public static boolean isHeaderField(String fieldName) {
        return "0".equals(fieldName);
    }

    public static void releaseSession(EDPSession edpSession) {
        // A ConnectionException is logged and swallowed, so callers cannot tell whether the
        // release worked.
        try {
            ConnectionUtils.releaseSession(edpSession);
        } catch (ConnectionException e) {
            LogManager.logError("Could not release session!", e, DBEDPUtils.class);
        }
    }
}
