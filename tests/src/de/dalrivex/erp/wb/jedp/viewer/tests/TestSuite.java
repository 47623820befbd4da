/*
 * Holds the one array of test classes that TestRunner passes to JUnitCore.runClasses.
 */
package de.dalrivex.erp.wb.jedp.viewer.tests;

import de.dalrivex.erp.wb.jedp.viewer.internal.AlphaNumericComparatorTest;
import de.dalrivex.erp.wb.jedp.viewer.preferences.PreferencePagesTest;
import de.dalrivex.erp.wb.jedp.viewer.view.EditJobTest;
import de.dalrivex.erp.wb.jedp.viewer.view.ExportJobsTest;
import de.dalrivex.erp.wb.jedp.viewer.view.ViewJobsTest;
import de.dalrivex.erp.wb.jedp.viewer.view.handler.QueryConverterTest;

/** The test classes TestRunner runs, in this order. */
public class TestSuite {

	/**
	 * A test class runs only if it is listed in this array.
	 */
	public static final Class<?>[] CLASSES = { ViewJobsTest.class, EditJobTest.class, ExportJobsTest.class,
			PreferencePagesTest.class, AlphaNumericComparatorTest.class, QueryConverterTest.class };
}
