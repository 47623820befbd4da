package de.dalrivex.erp.wb.jedp.viewer.tests;

/** The test classes TestRunner runs, in this order. */
public class TestSuite {

	public static final Class<?>[] CLASSES = { de.dalrivex.erp.wb.jedp.viewer.view.ViewJobsTest.class,
			de.dalrivex.erp.wb.jedp.viewer.view.EditJobTest.class };
}
