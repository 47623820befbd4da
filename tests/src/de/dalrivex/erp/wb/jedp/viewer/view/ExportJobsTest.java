/*
 * Checks three exports through the real dialogs: the rows as CSV, the conditions view's query
 * settings, and the query as JSON written by a wizard into a workspace project. For query
 * settings, both export and import are checked, and so is the error shown when no field view is
 * open. Actions that open a native file dialog are queued with asyncExec, which leaves the test
 * thread free to answer the dialog with posted key events through answerFileDialog. The target
 * path is preset beforehand in the plugin preferences. Files go to a folder below the system temp
 * directory and are read back once they are no longer empty.
 */
package de.dalrivex.erp.wb.jedp.viewer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.dalrivex.erp.wb.jedp.viewer.Activator;
import de.dalrivex.erp.wb.jedp.viewer.tests.UiTest;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.Test;

/** Exporting rows and query settings through the native file dialog, as a user does. */
public class ExportJobsTest extends UiTest {

	/**
	 * Shared folder for exported files, created on demand; each test empties or deletes its file
	 * before exporting, so a wait for a non-empty file sees only the new export.
	 */
	static final File DIR = new File(System.getProperty("java.io.tmpdir"), "jedp-viewer-tests");

	/** Clicks the command's button on the data view's toolbar. */
	static void execute(DataView data, String command) {
		// The toolbar item is matched by the id of its contribution item: this prefix plus the
		// command name, such as exportCSV.
		String id = "de.dalrivex.erp.wb.jedp.viewer.command." + command;
		ToolItem button = ui(() -> {
			page().activate(data);
			for (ToolItem item : ((ToolBarManager) data.getViewSite().getActionBars().getToolBarManager()).getControl().getItems()) {
				if (item.getData() instanceof IContributionItem && id.equals(((IContributionItem) item.getData()).getId())) {
					return item;
				}
			}
			return null;
		});
		assertNotNull(id, button);
		// The click is queued rather than run through ui, because the command opens a modal dialog
		// that would keep ui from returning until its 30-second timeout.
		display().asyncExec(() -> button.notifyListeners(SWT.Selection, new Event()));
	}

	@Test
	public void csvExportWritesTheRows() throws Exception {
		// Queries two of the customer table's five fields; the wait below needs all three records
		// with their second column filled.
		DataView data = ViewJobsTest.query("Customer:Customer", 5, "nummer", "name");
		waitUntil("the records", () -> data.getTable().getItemCount() == 3 && !data.getTable().getItem(2).getText(1).isEmpty());
		DIR.mkdirs();
		File file = new File(DIR, "rows.csv");
		// A missing file has length 0, so deleting it first makes the wait see only the new
		// export.
		file.delete();
		// With the path preset as the last export file, Return alone answers the dialog.
		Activator.getPreferences().node("general").put("LastExportFile", file.getPath());
		run(() -> store().setValue("ExportFieldSeparator", "|"));
		execute(data, "exportCSV");
		answerFileDialog(null);
		waitUntil("the file", () -> file.length() > 0);
		List<String> lines = Files.readAllLines(file.toPath());
		assertEquals(Arrays.asList("nummer|name", "1|Miller", "2|Smith", "10|Brown#Inc"), lines);
	}

	/** Sets the conditions view's key, direction, and/or and by-rows widgets as a user does. */
	static void settings(List<Combo> combos, Button byRows, String key, String direction, String junction, boolean rows) {
		// Combos are used by index in the conditions view: 2 is the key, 3 the direction and 1 the
		// and/or junction; choose fires a Selection event for each.
		choose(combos.get(2), key);
		choose(combos.get(3), direction);
		choose(combos.get(1), junction);
		// The by-rows button is set and then clicked, so its listener sees the new state.
		run(() -> byRows.setSelection(rows));
		click(byRows);
	}

	@Test
	public void querySettingsAreExportedAndImported() throws Exception {
		ConditionsView conditions = view("ConditionsView");
		List<Combo> combos = ui(() -> controls(conditions.parent, Combo.class));
		// The second button of the conditions view is the by-rows switch, as in EditJobTest.
		Button byRows = ui(() -> controls(conditions.parent, Button.class).get(1));
		FieldView fields = ViewJobsTest.fieldsOf("Sale:Order2", 10);
		// Only field rows 9 and 1 stay checked; the export below lists them as nummer,menge, in
		// field order rather than in the order they were checked.
		runAction(fields, "Select no fields");
		check(fields.table, 9);
		check(fields.table, 1);
		settings(combos, byRows, "nummer", "backward", "and", true);
		DIR.mkdirs();
		File file = new File(DIR, "Sale_Order2.qs");
		// An empty file of the expected name is written first and QuerySettingsPath points at its
		// folder, so the wait for a non-empty file sees only this export.
		Files.write(file.toPath(), new byte[0]);
		Activator.getPreferences().put("QuerySettingsPath", DIR.getPath());
		// exportQuerySettings opens a native dialog, so it is queued and answered from this
		// thread.
		display().asyncExec(() -> conditions.exportQuerySettings());
		answerFileDialog(null);
		waitUntil("the settings file", () -> file.length() > 0);
		// One key=value line per setting: database 4:1 is the number of Sale:Order2, krit is
		// empty, and the direction and junction are stored under forward and andJunction.
		assertEquals(Arrays.asList("database=4:1", "fieldNames=nummer,menge", "key=nummer", "krit=", "byRows=true",
				"aliveFlag=all", "forward=backward", "andJunction=and"), Files.readAllLines(file.toPath()));

		// other settings are saved for the table, and another table is selected when importing
		runAction(fields, "Select no fields");
		check(fields.table, 2);
		// The query now runs with only field row 2 checked and other settings, and the customer
		// table is selected; the import then has to bring back both the table and the exported
		// settings.
		settings(combos, byRows, "<automatic>", "forward", "or", false);
		run(() -> conditions.doSelection());
		DataView data = (DataView) ViewManager.getView(DataView.ID_VIEW);
		// A single column named such shows that the query used the new settings.
		waitEquals("such", () -> data.getTable().getColumnCount() == 1 ? data.getTable().getColumn(0).getText() : null);
		ViewJobsTest.fieldsOf("Customer:Customer", 5);
		display().asyncExec(() -> conditions.importQuerySettings());
		answerFileDialog(file.getPath());
		// showing the table view would load its table's saved settings into the conditions view again
		TableView tables = (TableView) ViewManager.getView(TableView.ID_VIEW);
		// Waits for the import to select table 4:1, then checks that the fields and the four
		// widgets show the exported values rather than those used since.
		waitEquals("4:1", () -> tables.getSelectedTable() == null ? null : tables.getSelectedTable().num);
		assertEquals(Arrays.asList("nummer", "menge"), ui(() -> ViewJobsTest.names(fields.getCheckedFields())));
		assertEquals(Arrays.asList("nummer", "backward", "and", true), ui(() -> Arrays.asList(combos.get(2).getText(),
				combos.get(3).getText(), combos.get(1).getText(), byRows.getSelection())));
		run(() -> conditions.doSelection());
		// by rows, backwards: the second order's row, then the first order's two rows
		waitEquals(Arrays.asList("nummer", "menge", "101", "100", "100"), () -> {
			// Null is returned until two columns and three filled rows exist, so the wait retries
			// instead of failing on a table still being built.
			Table table = data.getTable();
			if (table.getColumnCount() != 2 || table.getItemCount() != 3 || table.getItem(2).getText(1).isEmpty()) {
				return null;
			}
			return Arrays.asList(table.getColumn(0).getText(), table.getColumn(1).getText(), table.getItem(0).getText(0),
					table.getItem(1).getText(0), table.getItem(2).getText(0));
		});

		// a file saved with no field checked
		Files.write(file.toPath(), Arrays.asList("database=4:1", "fieldNames=", "forward=forward"));
		// Importing the file with an empty fieldNames line must uncheck every field and set the
		// direction back to forward.
		display().asyncExec(() -> conditions.importQuerySettings());
		answerFileDialog(file.getPath());
		waitEquals("forward", () -> combos.get(3).getText());
		assertEquals(0, fields.getCheckedFields().size());

		// without the field view there is nothing to export but the table
		run(() -> page().hideView(fields));
		display().asyncExec(() -> conditions.exportQuerySettings());
		answerFileDialog(null);
		// The error dialog is found as a visible shell by its title, checked for its message and
		// closed.
		Shell error = shell("Data explorer");
		assertTrue(ui(() -> shows(error, "The field view is not open.")));
		run(() -> error.close());
	}

	@Test
	public void esdkExportWritesTheQueryAsJsonIntoAProject() throws Exception {
		// Queries four fields of the order table; the JSON below shows the export adding guid to
		// the head fields and zid to the table fields.
		DataView data = ViewJobsTest.query("Sale:Order2", 10, "nummer", "customer", "artikel", "menge");
		// The export project is created and opened when needed, and an old order.json is deleted,
		// so the wait below sees only the new file.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("export");
		if (!project.exists()) {
			project.create(null);
		}
		project.open(null);
		IFile file = project.getFile("order.json");
		if (file.exists()) {
			file.delete(true, null);
		}
		// Presets the wizard's dialog-settings section, so its first page starts with the path
		// /export and the file name order.json.
		IDialogSettings settings = DialogSettings.getOrCreateSection(Activator.getDefault().getDialogSettings(), "Export_ESDK");
		settings.put("PATH", "/export");
		settings.put("FILENAME", "order.json");
		execute(data, "exportESDK");
		Shell[] wizard = new Shell[1];
		// The wizard is found as a visible shell whose data is a WizardDialog.
		waitUntil("the wizard", () -> {
			for (Shell shell : display().getShells()) {
				if (shell.getData() instanceof WizardDialog && shell.isVisible()) {
					wizard[0] = shell;
				}
			}
			return wizard[0] != null;
		});
		Button finish = ui(() -> button(wizard[0], IDialogConstants.FINISH_LABEL));
		// The file-name field is the Text showing order.json; emptying it must disable Finish.
		Text name = ui(() -> controls(wizard[0], Text.class).stream().filter(t -> "order.json".equals(t.getText()))
				.findFirst().get());
		run(() -> name.setText(""));
		assertEquals(false, ui(() -> finish.isEnabled()));
		run(() -> name.setText("order.json"));
		click(ui(() -> button(wizard[0], IDialogConstants.NEXT_LABEL)));
		// The identifier field on the next page is found by its prefilled guid; a space-separated
		// list disables Finish, and a comma-separated one enables it.
		Text identifiers = ui(() -> controls(wizard[0], Text.class).stream().filter(t -> "guid".equals(t.getText()))
				.findFirst().get());
		run(() -> identifiers.setText("nummer such"));
		assertEquals(false, ui(() -> finish.isEnabled()));
		run(() -> identifiers.setText("nummer,such"));
		assertEquals(true, ui(() -> finish.isEnabled()));
		click(finish);
		waitUntil("the JSON file", () -> file.exists());
		JsonObject json;
		try (InputStreamReader reader = new InputStreamReader(file.getContents(), StandardCharsets.UTF_8)) {
			json = JsonParser.parseReader(reader).getAsJsonObject();
		}
		// The first root describes the order table as database 4, group 1, with the identifiers as
		// typed and the head and table fields; three dependents are written beside it.
		JsonObject root = json.getAsJsonArray("roots").get(0).getAsJsonObject();
		assertEquals("{\"dbnr\":4,\"grnr\":1,\"identifiers\":[\"nummer\",\"such\"],\"importonce\":false,"
				+ "\"standard\":false,\"importmode\":\"normal\",\"rowimportmode\":\"clearBeforeImport\","
				+ "\"headfields\":[\"nummer\",\"customer\",\"guid\"],\"tablefields\":[\"artikel\",\"menge\",\"zid\"]}",
				root.toString());
		assertEquals(3, json.getAsJsonArray("dependents").size());
	}
}
