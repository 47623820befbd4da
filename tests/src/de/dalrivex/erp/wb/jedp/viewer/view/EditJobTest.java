/*
 * Checks editing through the data view's table cursor. Each test starts from a by-rows query of
 * two fields of Sale:Order2, which gives three rows. The headId and row data of these rows mark
 * two rows of one record and one row of another. edit drives the cursor's private text editor
 * directly on the UI thread, and waits poll the table until the saved value shows. One test
 * follows an edit into the other row of the same record and its temporary marking; the other
 * checks the length limit on values.
 */
package de.dalrivex.erp.wb.jedp.viewer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.dalrivex.erp.wb.jedp.viewer.tests.UiTest;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.Before;
import org.junit.Test;

/** Editing records in the data view, with edit mode on, by rows of the order table. */
public class EditJobTest extends UiTest {

	DataView data;
	Table table;

	@Before
	public void queryOrderRows() {
		// Edit mode and the marking of other changed rows are switched on, and a marking duration
		// of 1500 ms is long enough for the test to see the marking before the background turns
		// white again.
		run(() -> {
			store().setValue("EditMode", true);
			store().setValue("MarkAdditionalChanges", true);
			store().setValue("MarkAdditionalChangesDuration", 1500);
		});
		// Field rows 4 and 9 of the order table's ten fields are checked; then the second button
		// of the conditions view, the by-rows switch, is ticked and announced to its listeners
		// before the query runs.
		FieldView fields = ViewJobsTest.fieldsOf("Sale:Order2", 10);
		check(fields.table, 4);
		check(fields.table, 9);
		ConditionsView conditions = view("ConditionsView");
		run(() -> {
			Button byRows = controls(conditions.parent, Button.class).get(1);
			byRows.setSelection(true);
			byRows.notifyListeners(SWT.Selection, new Event());
			conditions.doSelection();
		});
		data = (DataView) ViewManager.getView(DataView.ID_VIEW);
		table = data.getTable();
		// Rows 0 and 1 share head id (4,1,1) with row numbers 1 and 2, and row 2 belongs to
		// (4,1,2); null is returned until the third row has its second column filled, so the wait
		// retries on a table still being built.
		waitEquals(Arrays.asList("(4,1,1)", "1", "(4,1,1)", "2", "(4,1,2)", "1"), () -> {
			if (table.getItemCount() != 3 || table.getItem(2).getText(1).isEmpty()) {
				return null;
			}
			return Arrays.asList(table.getItem(0).getData("headId"), table.getItem(0).getData("row"),
					table.getItem(1).getData("headId"), table.getItem(1).getData("row"),
					table.getItem(2).getData("headId"), table.getItem(2).getData("row"));
		});
	}

	/** Opens the cell editor on a cell as Enter or a double-click does, types and ends with the key. */
	Text edit(int row, int column, String value, char key) {
		return ui(() -> {
			table.setSelection(row);
			// DefaultSelection on the cursor is what Enter or a double-click fires; it opens the
			// editor whose Text the cursor selection adapter keeps in its private field text.
			data.tableCursor.setSelection(row, column);
			data.tableCursor.notifyListeners(SWT.DefaultSelection, new Event());
			Text text = field(data.cursorSelectionAdapter, "text");
			// the editor covers the cursor's cell, where what is typed can be seen
			assertEquals(data.tableCursor.getClientArea(), text.getBounds());
			text.setText(value);
			// The key arrives as a KeyDown on the editor: the tests below expect Return to store
			// the value, and Escape to discard it and dispose the editor.
			Event event = new Event();
			event.character = key;
			text.notifyListeners(SWT.KeyDown, event);
			return text;
		});
	}

	String cell(int row, int column) {
		return ui(() -> table.getItem(row).getText(column));
	}

	@Test
	public void anEditIsSavedAndTheOtherRowsOfTheRecordAreMarked() {
		// Editing column 0 of row 0 also changes row 1, the other row of the same record, and
		// gives it the background (223,255,255); row 2, from another record, stays white.
		edit(0, 0, "changed", '\r');
		waitUntil("the other row of the record", () -> "changed".equals(table.getItem(1).getText(0)));
		assertEquals(new RGB(223, 255, 255), ui(() -> table.getItem(1).getBackground(0).getRGB()));
		assertEquals(new RGB(255, 255, 255), ui(() -> table.getItem(2).getBackground(0).getRGB()));
		// The marking lasts MarkAdditionalChangesDuration, 1500 ms here, so the background must be
		// white again well within the 20-second wait.
		waitEquals(new RGB(255, 255, 255), () -> table.getItem(1).getBackground(0).getRGB());

		edit(1, 1, "8", '\r');
		waitUntil("the new quantity", () -> "8".equals(table.getItem(1).getText(1)));
		// Querying again shows that both edits were saved: both rows read changed, row 0 keeps
		// quantity 5 and row 1 has 8.
		run(() -> ((ConditionsView) view("ConditionsView")).doSelection());
		waitEquals(Arrays.asList("changed", "5", "changed", "8"), () -> table.getItemCount() < 3 ? null
				: Arrays.asList(table.getItem(0).getText(0), table.getItem(0).getText(1), table.getItem(1).getText(0),
						table.getItem(1).getText(1)));

		// Escape throws away the typed 3: the editor is disposed and the cell still shows 8.
		Text text = edit(1, 1, "3", (char) SWT.ESC);
		assertTrue(ui(() -> text.isDisposed()));
		assertEquals("8", cell(1, 1));
	}

	@Test
	public void fieldLengthHoldsOnlyForShortNonTextValues() {
		// "menge" holds 3 characters: a longer value is refused and stays in the open editor
		String before = cell(2, 1);
		// After Return the refused 1234 stays in the open editor; disposing the editor by hand
		// leaves the cell as it was.
		Text refused = edit(2, 1, "1234", '\r');
		// The pause gives a save, if one were made, time to close the editor before the check.
		sleep(500);
		assertFalse(ui(() -> refused.isDisposed()));
		assertEquals("1234", ui(() -> refused.getText()));
		run(() -> refused.dispose());
		waitEquals(before, () -> table.getItem(2).getText(1));

		// a text type ("TN200") takes any length
		String longNote = "n".repeat(250);
		edit(2, 0, longNote, '\r');
		waitEquals(longNote, () -> table.getItem(2).getText(0));

		// so does any value of 3000 characters or more
		String huge = "7".repeat(3000);
		edit(2, 1, huge, '\r');
		waitEquals(huge, () -> table.getItem(2).getText(1));
	}
}
