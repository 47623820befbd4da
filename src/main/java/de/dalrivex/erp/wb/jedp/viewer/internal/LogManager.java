/*
 * Writes info, warning and error entries to the Eclipse platform log of the OSGi bundle that
 * loaded the given class. Each entry uses the bundle's symbolic name as plug-in ID and prefixes
 * the message with the bundle version and a comma.
 */
package de.dalrivex.erp.wb.jedp.viewer.internal;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public class LogManager {

    public static void logInfo(String message, Class<?> clazz) {
        // The bundle is looked up on every call, so the class passed in decides which bundle's log
        // receives the entry.
        Bundle bundle = FrameworkUtil.getBundle(clazz);
        IStatus status = new Status(IStatus.INFO, bundle.getSymbolicName(), bundle.getVersion() + ", " + message);
        Platform.getLog(bundle).log(status);
    }

    public static void logWarning(String message, Class<?> clazz) {
        Bundle bundle = FrameworkUtil.getBundle(clazz);
        IStatus status = new Status(IStatus.WARNING, bundle.getSymbolicName(), bundle.getVersion() + ", " + message);
        Platform.getLog(bundle).log(status);
    }

    public static void logError(String message, Class<?> clazz) {
        Bundle bundle = FrameworkUtil.getBundle(clazz);
        IStatus status = new Status(IStatus.ERROR, bundle.getSymbolicName(), bundle.getVersion() + ", " + message);
        Platform.getLog(bundle).log(status);
    }

    /**
     * Attaches the throwable to the status, so the log keeps its stack trace.
     */
    public static void logError(String message, Throwable exception, Class<?> clazz) {
        Bundle bundle = FrameworkUtil.getBundle(clazz);

        IStatus status = new Status(IStatus.ERROR, bundle.getSymbolicName(), bundle.getVersion() + ", " + message, exception);
        Platform.getLog(bundle).log(status);
    }
}
