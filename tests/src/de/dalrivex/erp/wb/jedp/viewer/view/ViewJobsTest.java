package de.dalrivex.erp.wb.jedp.viewer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.dalrivex.erp.wb.jedp.viewer.IconsAndFonts;
import de.dalrivex.erp.wb.jedp.viewer.tests.UiTest;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Listener;
import org.junit.Test;

/** One test a job of the views, driven through the widgets as a user drives them. */
public class ViewJobsTest extends UiTest {

	@Test
	public void perspectiveOpensTheSixViewsWithIcons() {
		for (String id : new String[] { "TableView", "FieldView", "ConditionsView", "DataView", "EnumerationSummaryView",
				"EnumerationDetailView" }) {
			assertNotNull(id, ui(() -> page().findView(VIEW + id)));
		}
		assertNotNull(view("AssignmentView"));
		assertNotNull(view("AssignmentExpertView"));
		assertEquals(16, (int) ui(() -> IconsAndFonts.getImage("IMG_REFRESH_DATA").getBounds().width));
		// the Return/Escape listener the activator's perspective adapter hooks onto the window
		Listener[] listeners = ui(() -> workbenchShell().getListeners(SWT.Traverse));
		assertTrue(Arrays.stream(listeners).anyMatch(l -> l.getClass().getName().startsWith(
				"de.dalrivex.erp.wb.jedp.viewer.rcp.JedpviewerPerspectiveAdapter")));
	}
}
