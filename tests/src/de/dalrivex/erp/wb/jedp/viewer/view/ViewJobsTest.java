/*
 * Exercises each view of the perspective through its widgets and actions, one job per test,
 * against the data file named by the jedp.data property. That file holds six tables, such as
 * Sale:Order2 and Customer:Customer, with their fields, references and enumerations. The static
 * helpers select a table in the table view, wait for the field view to list its fields, check
 * fields and run a query. EditJobTest and ExportJobsTest reuse these helpers. Every check polls
 * through ui, since views fill their tables only after the selection that triggers them.
 */
package de.dalrivex.erp.wb.jedp.viewer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.dalrivex.erp.wb.jedp.viewer.Activator;
import de.dalrivex.erp.wb.jedp.viewer.IconsAndFonts;
import de.dalrivex.erp.wb.jedp.viewer.tests.UiTest;
import de.dalrivex.erp.wb.jedp.viewer.utils.FieldData;
import de.dalrivex.erp.wb.jedp.viewer.utils.TableData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;

/** One test a job of the views, driven through the widgets as a user drives them. */
public class ViewJobsTest extends UiTest {

	/**
	 * Waits for the name in column 0 of the table view, then selects that row with a Selection
	 * event, as a user's click does.
	 */
	static TableView selectTable(String name) {
		TableView tables = view("TableView");
		selectRow(tables.getTable(), row(tables.getTable(), 0, name));
		return tables;
	}

	/**
	 * Waits until the field view lists count rows and the last one has its name; count must match
	 * the table's field count exactly, or the wait fails after 20 seconds.
	 */
	static FieldView fieldsOf(String table, int count) {
		selectTable(table);
		FieldView fields = view("FieldView");
		waitUntil(count + " fields", () -> fields.table.getItemCount() == count && !fields.table.getItem(count - 1).getText(0).isEmpty());
		return fields;
	}

	static List<String> names(List<FieldData> fields) {
		return fields.stream().map(f -> f.name).collect(Collectors.toList());
	}

	static List<String> column(Table table, int column) {
		return ui(() -> Arrays.stream(table.getItems()).map(i -> i.getText(column)).collect(Collectors.toList()));
	}

	/** Checks the fields in the field view and runs a query with the conditions view. */
	static DataView query(String table, int count, String... checked) {
		// Each field is found by its name in column 0 and ticked, then Select is clicked; the wait
		// ends when a result exists and the data table has one column per checked field.
		FieldView fields = fieldsOf(table, count);
		for (String name : checked) {
			check(fields.table, row(fields.table, 0, name));
		}
		ConditionsView conditions = view("ConditionsView");
		click(ui(() -> button(conditions.parent, "Select")));
		DataView data = (DataView) ViewManager.getView(DataView.ID_VIEW);
		waitUntil("the query", () -> data.selectData.getResult() != null && data.getTable().getColumnCount() == checked.length);
		return data;
	}

	@Test
	public void perspectiveOpensTheSixViewsWithIcons() {
		// The six views must be open with the perspective itself; the two reference views below
		// are only required to open through view, which shows them if needed.
		for (String id : new String[] { "TableView", "FieldView", "ConditionsView", "DataView", "EnumerationSummaryView",
				"EnumerationDetailView" }) {
			assertNotNull(id, ui(() -> page().findView(VIEW + id)));
		}
		assertNotNull(view("AssignmentView"));
		assertNotNull(view("AssignmentExpertView"));
		// The refresh icon must be 16 pixels wide.
		assertEquals(16, (int) ui(() -> IconsAndFonts.getImage("IMG_REFRESH_DATA").getBounds().width));
		// the Return/Escape listener that the activator's perspective adapter hooks onto the window
		Listener[] listeners = ui(() -> workbenchShell().getListeners(SWT.Traverse));
		// Matching a class-name prefix also finds an inner or anonymous class of the adapter.
		assertTrue(Arrays.stream(listeners).anyMatch(l -> l.getClass().getName().startsWith(
				"de.dalrivex.erp.wb.jedp.viewer.rcp.JedpviewerPerspectiveAdapter")));
	}

	@Test
	public void tableViewListsSortsAndJumpsToTables() {
		TableView tables = view("TableView");
		Table table = tables.getTable();
		// Row 4 holds Sale:Order2 before any sorting; its twelve columns are read in one step, and
		// null is returned until five rows exist.
		waitEquals(Arrays.asList("Sale:Order2", "Order2s", "4:1", "Type 3", "Sale", "Order2", "yes", "active", "4", "1", "1",
				"Released and locked data"), () -> {
					if (table.getItemCount() < 5) {
						return null;
					}
					TableItem item = table.getItem(4);
					List<String> texts = new ArrayList<>();
					for (int i = 0; i < 12; i++) {
						texts.add(item.getText(i));
					}
					return texts;
				});
		// an alive flag code without a text is shown as it is
		waitEquals("4", () -> table.getItem(rowOf(table, 0, "Country:Country")).getText(7));
		// The first click on the name header sorts in natural order, so Sale:Order2 comes before
		// Sale:Order10 because 2 is compared as a number below 10; the second click reverses the
		// order.
		click(ui(() -> table.getColumn(0)));
		waitUntil("names in natural order", () -> column(table, 0).equals(Arrays.asList("Country:Country",
				"Customer:Customer", "Part:Item", "Part:Service", "Sale:Order2", "Sale:Order10")));
		click(ui(() -> table.getColumn(0)));
		waitUntil("names in reverse order", () -> column(table, 0).get(0).equals("Sale:Order10"));

		// Setting a width stores it at once under settings/views/ and the view id, keyed by the
		// column's text; 150 is only the fallback of the read.
		run(() -> table.getColumn(1).setWidth(99));
		assertEquals(99, Activator.getPreferences().node("settings/views/" + TableView.ID_VIEW).getInt(
				ui(() -> table.getColumn(1).getText()), 150));

		// Typing P with nothing selected jumps to the first name starting with P in the current
		// order, which after the reverse sort is Part:Service, not Part:Item.
		run(() -> {
			table.deselectAll();
			Event event = new Event();
			event.character = 'P';
			table.notifyListeners(SWT.KeyDown, event);
		});
		assertEquals("Part:Service", ui(() -> table.getSelection()[0].getText(0)));
	}

	@Test
	public void tableViewShowsAMissingConnectionInTheStatusLine() {
		TableView tables = view("TableView");
		// The old jedp.data value is put back in finally, so the refresh after the try lists the
		// six tables again.
		String data = System.getProperty("jedp.data");
		try {
			// the file can't be read: no session, and the tables of the session before are not listed
			waitUntil("the tables", () -> tables.getTableCount() == 6);
			System.setProperty("jedp.data", "/nonexistent/test.json");
			runAction(tables, "Refresh");
			// A missing file and a cleared property give the same status error; if the error never
			// shows, the wait's failure lists all label texts of the window instead of false.
			waitEquals(true, () -> statusShows("Error: No connection: the tables cannot be read.") ? true : labels(workbenchShell()));
			System.clearProperty("jedp.data");
			runAction(tables, "Refresh");
			waitEquals(true, () -> statusShows("Error: No connection: the tables cannot be read.") ? true : labels(workbenchShell()));
		} finally {
			System.setProperty("jedp.data", data);
		}
		runAction(tables, "Refresh");
		waitUntil("the tables again", () -> tables.getTableCount() == 6);
	}

	@Test
	public void fieldViewListsTheFieldsOfTheSelectedTable() {
		FieldView fields = fieldsOf("Sale:Order2", 10);
		Table table = fields.table;
		// Five header fields followed by five table fields; id occurs in each part.
		assertEquals(Arrays.asList("id", "nummer", "such", "customer", "note", "id", "tabnr", "zn", "artikel", "menge"),
				column(table, 0));
		// The thirteen columns of row 9, the menge field.
		assertEquals(Arrays.asList("menge", "menge", "S", "3", "GZ3", "Menge", "yes", "no", "no", "no", "1", "1", "editable"),
				ui(() -> Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12).stream()
						.map(i -> table.getItem(9).getText(i)).collect(Collectors.toList())));
		// Table fields, such as row 9, get the grey (244,244,244), while header fields, such as
		// row 4, stay white.
		assertEquals(new RGB(244, 244, 244), ui(() -> table.getItem(9).getBackground().getRGB()));
		assertEquals(new RGB(255, 255, 255), ui(() -> table.getItem(4).getBackground().getRGB()));

		// Each select action replaces the checks rather than adding to them: after Select all
		// table fields, only the last five are checked and row 0 no longer is.
		runAction(fields, "Select all header fields");
		assertEquals(Arrays.asList("id", "nummer", "such", "customer", "note"), names(fields.getCheckedFields()));
		runAction(fields, "Select all table fields");
		assertEquals(Arrays.asList("id", "tabnr", "zn", "artikel", "menge"), names(fields.getCheckedFields()));
		assertTrue(ui(() -> table.getItem(9).getChecked() && !table.getItem(0).getChecked()));
		runAction(fields, "Select no fields");
		assertEquals(0, fields.getCheckedFields().size());
		runAction(fields, "Select all fields");
		assertEquals(10, fields.getCheckedFields().size());

		// With FIELD4 off, column 5 of the field view gets width 0, and optimizing the column
		// widths keeps it at 0.
		run(() -> store().setValue("FIELD4", false));
		assertEquals(0, (int) ui(() -> table.getColumn(5).getWidth()));
		runAction(fields, "Optimize column widths");
		assertEquals(0, (int) ui(() -> table.getColumn(5).getWidth()));
	}

	@Test
	public void referenceExpertAddsAndRemembersAReferencedField() {
		// With remembering on, an added reference is stored in the query preferences under the
		// node test, then 4:1, as assignments.
		run(() -> store().setValue("RememberAssignmentsFlag", true));
		query("Sale:Order2", 10, "nummer");
		FieldView fields = view("FieldView");
		AssignmentExpertView expert = view("AssignmentExpertView");
		// The expert's private text field and add button are reached by reflection.
		run(() -> ((Text) field(expert, "assignment")).setText("customer^name"));
		click(field(expert, "add"));
		int row = row(fields.table, 0, "customer^name");
		// The new row shows its type T20 in column 4 and no in column 6.
		assertEquals(Arrays.asList("customer^name", "T20", "no"),
				ui(() -> Arrays.asList(fields.table.getItem(row).getText(0), fields.table.getItem(row).getText(4),
						fields.table.getItem(row).getText(6))));
		assertEquals("customer^name", Activator.getQueryPreferences().node("test").node("4:1").get("assignments", ""));

		// Leaving the table and coming back lists 11 fields, with the remembered reference last,
		// at index 10.
		fieldsOf("Customer:Customer", 5);
		FieldView again = fieldsOf("Sale:Order2", 11);
		assertEquals("customer^name", ui(() -> again.table.getItem(10).getText(0)));

		// The status line must count 11 first, so the check for 10 after removing sees a change.
		waitUntil("11 fields counted", () -> labels(workbenchShell()).stream().anyMatch(l -> l.contains("Fields: 11 ")));
		selectRow(again.table, 10);
		runAction(again, "Remove referenced field");
		assertEquals(-1, rowOf(again.table, 0, "customer^name"));
		waitUntil("10 fields counted", () -> labels(workbenchShell()).stream().anyMatch(l -> l.contains("Fields: 10 ")));
		assertEquals("", Activator.getQueryPreferences().node("test").node("4:1").get("assignments", ""));
	}

	@Test
	public void referenceTreeShowsReferencesAndAddsAPath() {
		AssignmentView references = view("AssignmentView");
		FieldView fields = fieldsOf("Sale:Order2", 10);
		Tree tree = references.tree;
		// One root for the selected table with two references, customer to 1:1 and artikel to
		// 2:1.2, and the second has two target tables below it.
		waitUntil("the reference tree", () -> tree.getItemCount() == 1 && tree.getItem(0).getItemCount() == 2);
		TreeItem root = ui(() -> tree.getItem(0));
		assertEquals("Order2s", ui(() -> root.getText()));
		assertEquals(Arrays.asList("customer", "1:1", "artikel", "2:1.2"), ui(() -> Arrays.asList(root.getItem(0).getText(0),
				root.getItem(0).getText(1), root.getItem(1).getText(0), root.getItem(1).getText(1))));
		assertEquals(Arrays.asList("Part:Item", "Part:Service"),
				ui(() -> Arrays.stream(root.getItem(1).getItems()).map(TreeItem::getText).collect(Collectors.toList())));

		TreeItem customer = ui(() -> root.getItem(0).getItem(0));
		// Expanding is driven by an Expand event on the tree; afterwards the customer node lists
		// its own reference, country.
		run(() -> {
			Event event = new Event();
			event.item = customer;
			tree.notifyListeners(SWT.Expand, event);
		});
		assertEquals(Arrays.asList("country"),
				ui(() -> Arrays.stream(customer.getItems()).map(TreeItem::getText).collect(Collectors.toList())));
		// A double-click on the selected country node adds the path customer^country to the field
		// view.
		run(() -> {
			tree.setSelection(customer.getItem(0));
			tree.notifyListeners(SWT.MouseDoubleClick, new Event());
		});
		row(fields.table, 0, "customer^country");

		// For Part:Item the tree shows only its reference supplier until View all fields lists all
		// six fields.
		fieldsOf("Part:Item", 6);
		waitEquals(Arrays.asList("supplier"), () -> Arrays.stream(tree.getItem(0).getItems()).map(TreeItem::getText)
				.collect(Collectors.toList()));
		runAction(references, "View all fields");
		waitEquals(Arrays.asList("id", "nummer", "such", "name", "supplier", "sn"), () -> Arrays.stream(tree.getItem(0)
				.getItems()).map(TreeItem::getText).collect(Collectors.toList()));

		// a table the server no longer has: no root, no error
		run(() -> references.init(new TableData("Gone", "", "9:9", "", "", "", "0", "1", "9", "9", "1", "1",
				ViewJobsTest.selectTable("Part:Item").getTableData().connection)));
		// init with the unknown number 9:9, built on the connection of a real table, leaves the
		// tree empty.
		assertEquals(0, (int) ui(() -> tree.getItemCount()));
	}

	@Test
	public void addingAReferencedFieldReportsItsErrors() {
		FieldView fields = view("FieldView");
		// With no table selected, adding a reference only reports an error in the status line.
		run(() -> fields.addAssignmentField("customer^name"));
		waitUntil("no table", () -> statusShows("Error: Please select a table in the table view first."));
		fieldsOf("Sale:Order2", 10);
		// A plain field name is refused as not a reference, and a reference followed by a field
		// the referenced table lacks gets its own message.
		String[][] cases = { { "name", "Error: Not a reference: a field from a reference is written as reference^field." },
				{ "customer^nosuch", "Error: no field nosuch behind customer in customer^nosuch" },
				{ "nummer", "Error: Not a reference: a field from a reference is written as reference^field." } };
		for (String[] c : cases) {
			run(() -> fields.addAssignmentField(c[0]));
			waitUntil(c[1], () -> statusShows(c[1]));
		}
		// A path through two references is accepted as row 10, after the ten fields; adding it
		// again is refused and the row count stays 11.
		run(() -> fields.addAssignmentField("customer^country^name"));
		assertEquals(10, row(fields.table, 0, "customer^country^name"));
		run(() -> fields.addAssignmentField("customer^country^name"));
		waitUntil("the duplicate", () -> statusShows("Error: The field customer^country^name is already listed."));
		assertEquals(11, (int) ui(() -> fields.table.getItemCount()));

		AssignmentExpertView expert = view("AssignmentExpertView");
		// Clicking add with the expert's field empty asks for a reference.
		click(field(expert, "add"));
		waitUntil("the empty reference", () -> statusShows("Error: Please enter a reference."));
	}

	@Test
	public void conditionsViewQueriesAndRemembersItsSettings() {
		// Fields 1 and 3 of the customer table are nummer and name, the two columns of the query
		// below.
		FieldView fields = fieldsOf("Customer:Customer", 5);
		check(fields.table, 1);
		check(fields.table, 3);
		ConditionsView conditions = view("ConditionsView");
		List<Combo> combos = ui(() -> controls(conditions.parent, Combo.class));
		// Combos by index: 0 holds the criteria, 2 the key, 3 the direction and 4 the alive flag;
		// ExportJobsTest uses 1 as the and/or junction.
		Combo krit = combos.get(0), key = combos.get(2), forward = combos.get(3), alive = combos.get(4);
		assertEquals(Arrays.asList("<automatic>", "nummer", "such"), ui(() -> Arrays.asList(key.getItems())));
		assertEquals(Arrays.asList("all", "Active", "Passive"), ui(() -> Arrays.asList(alive.getItems())));
		choose(key, "nummer");
		choose(forward, "backward");
		Button select = ui(() -> button(conditions.parent, "Select"));
		click(select);
		DataView data = (DataView) ViewManager.getView(DataView.ID_VIEW);
		// Backward by nummer gives 10, 2, 1, so the numbers are ordered as numbers; as text the
		// order would be 2, 10, 1.
		waitUntil("three customers, highest number first", () -> data.getTable().getItemCount() == 3
				&& column(data.getTable(), 0).equals(Arrays.asList("10", "2", "1")));
		assertEquals(Arrays.asList("nummer", "name"), ui(() -> Arrays.asList(data.getTable().getColumn(0).getText(),
				data.getTable().getColumn(1).getText())));

		// Criteria such=S with only active records leave Smith alone; the query is started by a
		// Return traversal on the window, which the window's listener checked in
		// perspectiveOpensTheSixViewsWithIcons handles.
		run(() -> krit.setText("such=S"));
		choose(alive, "Active");
		run(() -> {
			Event event = new Event();
			event.detail = SWT.TRAVERSE_RETURN;
			workbenchShell().notifyListeners(SWT.Traverse, event);
		});
		waitUntil("Smith alone", () -> column(data.getTable(), 1).equals(Arrays.asList("Smith")));

		// Switching to Part:Item gives the key combo two items, and switching back restores the
		// four settings saved for the customer table.
		fieldsOf("Part:Item", 6);
		waitUntil("the item keys", () -> key.getItemCount() == 2);
		fieldsOf("Customer:Customer", 5);
		waitUntil("the saved settings", () -> Arrays.asList(krit.getText(), key.getText(), forward.getText(), alive.getText())
				.equals(Arrays.asList("such=S", "nummer", "backward", "Active")));

		TableView tables = view("TableView");
		run(() -> tables.getTable().deselectAll());
		// With no table selected, Select opens a modal error dialog, so the click is queued
		// instead of run through ui.
		display().asyncExec(() -> select.notifyListeners(SWT.Selection, new Event()));
		Shell error = shell("Data explorer");
		assertTrue(ui(() -> shows(error, "Please select a table in the table view first.")));
		run(() -> error.close());

		// the view opened after the table was selected queries without a chosen key or criteria
		run(() -> page().hideView(conditions));
		selectTable("Customer:Customer");
		ConditionsView opened = view("ConditionsView");
		click(ui(() -> button(opened.parent, "Select")));
		waitEquals(3, () -> data.getTable().getItemCount());
	}

	@Test
	public void dataViewAndFieldViewFollowEachOther() {
		// a new data view, before its first query
		run(() -> page().hideView(page().findView(VIEW + "DataView")));
		DataView empty = view("DataView");
		// The key listener of a data view that never queried runs under a handler that rethrows,
		// so an exception there fails the test; the old handler is put back in finally.
		run(() -> {
			// the workbench would only log an exception of the key listener
			java.util.function.Consumer<RuntimeException> handler = display().getRuntimeExceptionHandler();
			display().setRuntimeExceptionHandler(e -> {
				throw e;
			});
			try {
				Event event = new Event();
				event.character = 'S';
				empty.getTable().notifyListeners(SWT.KeyDown, event);
			} finally {
				display().setRuntimeExceptionHandler(handler);
			}
		});
		DataView data = query("Customer:Customer", 5, "nummer", "name");
		FieldView fields = view("FieldView");
		waitUntil("the records", () -> data.getTable().getItemCount() == 3 && !data.getTable().getItem(0).getText(1).isEmpty());
		// A left mouse-down two pixels inside row 0's second cell must select the matching field,
		// name, at index 3 of the field view.
		run(() -> {
			Rectangle cell = data.getTable().getItem(0).getBounds(1);
			Event event = new Event();
			event.x = cell.x + 2;
			event.y = cell.y + 2;
			event.button = 1;
			data.getTable().notifyListeners(SWT.MouseDown, event);
		});
		assertEquals(3, (int) ui(() -> fields.table.getSelectionIndex()));
		// Selecting field row 1, nummer, highlights data column 0 in turn.
		selectRow(fields.table, 1);
		assertEquals(0, data.highlightedColumn);

		// Typing S with column 1 highlighted jumps to the first record whose name starts with S.
		run(() -> {
			data.getTable().deselectAll();
			Event event = new Event();
			event.character = 'S';
			data.highlightedColumn = 1;
			data.getTable().notifyListeners(SWT.KeyDown, event);
		});
		assertEquals("Smith", ui(() -> data.getTable().getSelection()[0].getText(1)));
		runAction(data, "Optimize column widths");

		// the highlighted second column is gone with the next query of one field
		selectRow(fields.table, 3);
		// Unchecking the field of the highlighted column leaves one column after the next query,
		// so typing 2 then searches nummer, the only column.
		assertEquals(1, data.highlightedColumn);
		run(() -> {
			fields.table.getItem(3).setChecked(false);
			Event event = new Event();
			event.item = fields.table.getItem(3);
			event.detail = SWT.CHECK;
			fields.table.notifyListeners(SWT.Selection, event);
		});
		ConditionsView conditions = view("ConditionsView");
		click(ui(() -> button(conditions.parent, "Select")));
		waitUntil("one column", () -> data.getTable().getColumnCount() == 1 && data.getTable().getItemCount() == 3
				&& !data.getTable().getItem(2).getText(0).isEmpty());
		run(() -> {
			data.getTable().deselectAll();
			Event event = new Event();
			event.character = '2';
			data.getTable().notifyListeners(SWT.KeyDown, event);
		});
		assertEquals("2", ui(() -> data.getTable().getSelection()[0].getText(0)));
	}

	@Test
	public void enumerationsAndTheirPositions() {
		EnumerationSummaryView summary = view("EnumerationSummaryView");
		// Refresh lists the two enumerations, and Colour's row shows the texts Colours, yes and 8.
		runAction(summary, "Refresh");
		waitUntil("two enumerations", () -> column(summary.table, 0).equals(Arrays.asList("Colour", "Unit")));
		assertEquals(Arrays.asList("Colours", "yes", "8"), ui(() -> Arrays.asList(summary.table.getItem(0).getText(1),
				summary.table.getItem(0).getText(2), summary.table.getItem(0).getText(3))));
		// Selecting Colour fills the detail view with two positions of four columns each; the
		// second position has an empty second column.
		selectRow(summary.table, 0);
		EnumerationDetailView detail = (EnumerationDetailView) ViewManager.getView(EnumerationDetailView.ID_VIEW);
		waitUntil("the positions", () -> detail.table.getItemCount() == 2 && !detail.table.getItem(1).getText(0).isEmpty());
		List<String> texts = new ArrayList<>();
		for (int row = 0; row < 2; row++) {
			for (int col = 0; col < 4; col++) {
				int r = row, c = col;
				texts.add(ui(() -> detail.table.getItem(r).getText(c)));
			}
		}
		assertEquals(Arrays.asList("82", "R", "Red", "RED", "200", "", "Other", "OTHER"), texts);
	}

	@Test
	public void statusLineCountsAndShowsErrorsForFourSeconds() {
		TableView tables = view("TableView");
		waitUntil("the tables", () -> tables.getTableCount() == 6);
		AssignmentView references = view("AssignmentView");
		runAction(references, "Refresh");
		// The error still shows after 3 seconds, and once the table view is activated the counts
		// take its place.
		waitUntil("the error", () -> statusShows("Error: Please select a table in the table view first."));
		sleep(3000);
		assertTrue(ui(() -> statusShows("Error: Please select a table in the table view first.")));
		run(() -> tables.setFocus());
		run(() -> page().activate(tables));
		waitUntil("the counts", () -> statusShows("Tables: 6    Fields: 0    Records: 0"));
		assertTrue(ui(() -> !statusShows("Error: Please select a table in the table view first.")));
	}
}
