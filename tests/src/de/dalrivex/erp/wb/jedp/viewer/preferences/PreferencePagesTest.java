/*
 * Drives the two preference pages through a real preference dialog that opens on the general page
 * without blocking, so the test thread keeps working while the dialog stays open. Widgets are read
 * and changed on the UI thread through ui and run, and private page widgets are reached by
 * reflection through field. One test changes values on both pages and applies them. It then checks
 * the preference store and the open table and data views, and reopens the dialog to see Restore
 * Defaults reset the widgets. The other test checks which duration texts the general page accepts.
 */
package de.dalrivex.erp.wb.jedp.viewer.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import de.dalrivex.erp.wb.jedp.viewer.tests.UiTest;
import de.dalrivex.erp.wb.jedp.viewer.view.DataView;
import de.dalrivex.erp.wb.jedp.viewer.view.TableView;

import java.util.Arrays;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

/** The two preference pages, opened from Window > Preferences. */
public class PreferencePagesTest extends UiTest {

	/**
	 * Id of the page the dialog opens on; the table page is found below by a path made of this id,
	 * a slash and its own id.
	 */
	static final String GENERAL = "de.dalrivex.erp.wb.jedp.viewer.preferences.GeneralPreferencePage";

	/**
	 * setBlockOnOpen(false) makes open() return at once instead of running the dialog's event
	 * loop, so ui can hand the open dialog back to the test thread; callers close it themselves.
	 */
	PreferenceDialog open() {
		return ui(() -> {
			PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(workbenchShell(), GENERAL, null, null);
			dialog.setBlockOnOpen(false);
			dialog.open();
			return dialog;
		});
	}

	@Test
	public void pagesShowDefaultsAndApplyChangesToOpenViews() {
		PreferenceDialog dialog = open();
		// The dialog was opened on the general page, so the selected page is that page.
		GeneralPreferencePage general = ui(() -> (GeneralPreferencePage) dialog.getSelectedPage());
		// The page's defaults: field separator ;, new-line separator # and a marking duration of
		// 400.
		assertEquals(Arrays.asList(";", "#", "400"), ui(() -> Arrays.asList(((Text) field(general, "fieldSeparator")).getText(),
				((Text) field(general, "newLineSeparator")).getText(), general.markAdditionalChangesDuration.getText())));
		// All three changes happen in one UI step: edit mode on, duration 250, then the tree
		// selection switches to the table page.
		run(() -> {
			((Button) field(general, "editModeButton")).setSelection(true);
			general.markAdditionalChangesDuration.setText("250");
			dialog.getTreeViewer().setSelection(new StructuredSelection(
					dialog.getPreferenceManager().find("de.dalrivex.erp.wb.jedp.viewer.preferences.GeneralPreferencePage/"
							+ "de.dalrivex.erp.wb.jedp.viewer.preferences.TablePreferencePage")));
		});
		// Selecting the node in the tree viewer must have shown the table page.
		assertEquals(TablePreferencePage.class, ui(() -> dialog.getSelectedPage().getClass()));
		// Unticks the editor at index 1 of the table page's static editors; the store check below
		// expects TABLE2 to be false afterwards.
		run(() -> TablePreferencePage.tableEditors[1].getEditor().setSelection(false));
		// Apply and Close is found by its text and clicked as a selection event, which stores the
		// values of both pages.
		click(ui(() -> button(dialog.getShell(), "Apply and Close")));

		// Stored after applying: edit mode true, duration 250 and TABLE2 false.
		assertEquals(Arrays.asList(true, 250, false), ui(() -> Arrays.asList(store().getBoolean("EditMode"),
				store().getInt("MarkAdditionalChangesDuration"), store().getBoolean("TABLE2"))));
		TableView tables = view("TableView");
		// With TABLE2 off, the already open table view must give its column at index 1 a width of
		// 0.
		assertEquals(0, (int) ui(() -> ((org.eclipse.swt.widgets.Table) field(tables, "table")).getColumn(1).getWidth()));
		DataView data = view("DataView");
		// With edit mode on, the data view must hold a table cursor.
		assertNotNull(ui(() -> field(data, "tableCursor")));

		// A second dialog checks performDefaults: it resets the widgets to edit mode off and 400
		// even though the store now holds true and 250.
		PreferenceDialog again = open();
		GeneralPreferencePage page = ui(() -> (GeneralPreferencePage) again.getSelectedPage());
		run(() -> page.performDefaults());
		assertEquals(Arrays.asList(false, "400"), ui(() -> Arrays.asList(((Button) field(page, "editModeButton")).getSelection(),
				page.markAdditionalChangesDuration.getText())));
		run(() -> again.close());
	}

	@Test
	public void durationMustBeAWholeNumber() {
		PreferenceDialog dialog = open();
		GeneralPreferencePage page = ui(() -> (GeneralPreferencePage) dialog.getSelectedPage());
		// Letters, an empty text, a trailing space and a decimal are each refused; wrong is passed
		// as the assertion message, so a failure names the text that got through.
		for (String wrong : new String[] { "abc", "", "400 ", "4.5" }) {
			run(() -> page.markAdditionalChangesDuration.setText(wrong));
			assertEquals(wrong, Arrays.asList(false, "The value of Marking duration (ms): is not a whole number."),
					ui(() -> Arrays.asList(page.isValid(), page.getErrorMessage())));
		}
		// A negative whole number is accepted, with no error message.
		run(() -> page.markAdditionalChangesDuration.setText("-5"));
		assertEquals(true, ui(() -> page.isValid()));
		assertNull(ui(() -> page.getErrorMessage()));
		run(() -> dialog.close());
	}
}
