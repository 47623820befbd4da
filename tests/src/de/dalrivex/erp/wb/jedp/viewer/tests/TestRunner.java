/*
 * Runs the classes of TestSuite with JUnit from the workbench's early-startup hook, prints each
 * failure with its trace and then a pass/fail count, and closes the workbench. The static failed
 * flag is read by the test application once the workbench returns, so it starts true and is
 * cleared only by a successful run.
 */
package de.dalrivex.erp.wb.jedp.viewer.tests;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Runs the tests once the workbench window is open, prints "N passed, N failed" and closes the workbench. */
public class TestRunner implements IStartup {

	/**
	 * volatile because it is written on the thread that runs earlyStartup and read on the
	 * application's thread.
	 */
	static volatile boolean failed = true;

	@Override
	public void earlyStartup() {
		Result result = null;
		try {
			result = JUnitCore.runClasses(TestSuite.CLASSES);
			for (Failure failure : result.getFailures()) {
				System.out.println("FAILED " + failure.getTestHeader() + ": " + failure.getMessage());
				System.out.println(failure.getTrace());
			}
			failed = !result.wasSuccessful();
		} finally {
			// If runClasses threw, result is null, failed stays true and the count reports one
			// failure.
			int run = result == null ? 0 : result.getRunCount();
			int failures = result == null ? 1 : result.getFailureCount();
			System.out.println((run - failures) + " passed, " + failures + " failed");
			// Closing is queued on the display because the workbench has to be closed on the UI
			// thread.
			Display.getDefault().asyncExec(() -> PlatformUI.getWorkbench().close());
		}
	}
}
