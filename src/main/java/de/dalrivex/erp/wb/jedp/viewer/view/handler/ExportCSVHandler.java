/*
 * Writes the rows of the active DataView's table to a file chosen in a save dialog, as
 * separator-delimited text. execute passes control to exportData only when the active workbench
 * part is a DataView. exportData pre-fills the dialog with the last export path from the
 * preferences and reads the separator, header and newline-replacement settings from the plug-in's
 * preference store. It then writes an optional header line and one line per table item. The chosen
 * path is stored back in the preferences only once the output file could be opened.
 */
package de.dalrivex.erp.wb.jedp.viewer.view.handler;

import de.dalrivex.erp.wb.jedp.viewer.Activator;
import de.dalrivex.erp.wb.jedp.viewer.PreferencesConstants;
import de.dalrivex.erp.wb.jedp.viewer.internal.LogManager;
import de.dalrivex.erp.wb.jedp.viewer.internal.i18n.Messages;
import de.dalrivex.erp.wb.jedp.viewer.view.DataView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class ExportCSVHandler extends AbstractHandler {

	/**
	 * Filter patterns paired by index with the filter names set in exportData: the first shows
	 * only CSV files, the second all files.
	 */
	private static final String FILTER_EXTENSION_CSV = "*.csv";
	private static final String FILTER_EXTENSION_ALL = "*.*";
	/**
	 * Key of the system property that holds the line ending, not the ending itself; each written
	 * line ends with that property's value.
	 */
	private static final String LINE_SEPARATOR = "line.separator";

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchPart activePart = HandlerUtil.getActivePart(event);
		// Any other active part makes the command do nothing.
		if (!(activePart instanceof DataView)) {
			return null;
		}
		DataView dataView = (DataView) activePart;
		exportData(HandlerUtil.getActiveShell(event), dataView);
		return null;
	}

	public void exportData(final Shell shell, DataView dataView) {
		final Preferences prefs = Activator.getPreferences().node(PreferencesConstants.PreferenceNodeGeneral);
		String exportFile = prefs.get(PreferencesConstants.PreferenceID_ExportFile, PreferencesConstants.Preference_Default_ExportFile);
		FileDialog dialog = new FileDialog(shell, SWT.SAVE);
		// The stored path may be relative, so it is resolved against the working directory before
		// it is shown.
		dialog.setFileName(new File(exportFile).getAbsolutePath());
		dialog.setFilterNames(new String[] { Messages.DataView_27, Messages.DataView_28 });
		dialog.setFilterExtensions(new String[] { FILTER_EXTENSION_CSV, FILTER_EXTENSION_ALL });
		String fileName = dialog.open();
		// A cancelled dialog returns null, which ends the export without touching any file.
		if (fileName == null || fileName.isEmpty()) {
			return;
		}

		String abasNewLineReplacement = Activator.getDefault().getPreferenceStore()
				.getString(PreferencesConstants.PreferenceID_ExportNewLineReplacement);
		// As a regex this matches a newline character in a cell. The replacement preference is
		// taken literally, "$" and "\" included.
		String abasNewLine = "\\n";
		String systemLineSeparator = System.getProperty(LINE_SEPARATOR);

		File file = new File(fileName);
		// Whether the field names are written as a header line.
		boolean exportFieldNames = Activator.getDefault().getPreferenceStore().getBoolean(PreferencesConstants.PreferenceID_ExportFieldNames);
		// Opening with append false truncates an existing file, so a new export replaces its whole
		// content.
		try (OutputStream os = new FileOutputStream(file, false)) {
			// Stored only after the stream opened, so a path that cannot be written is not
			// remembered for the next dialog.
			prefs.put(PreferencesConstants.PreferenceID_ExportFile, fileName);
			StringBuilder tmp = new StringBuilder();
			final TableColumn[] columns = dataView.getTable().getColumns();
			String fieldNamesSeparator = Activator.getDefault().getPreferenceStore()
					.getString(PreferencesConstants.PreferenceID_ExportFieldSeparator);
			if (exportFieldNames) {
				for (int i = 0; i < columns.length; i++) {
					// The separator goes only between columns: with column texts A, B, C and
					// separator ";" the header is A;B;C followed by the line ending.
					tmp.append(columns[i].getText()).append(i < columns.length - 1 ? fieldNamesSeparator : "");
				}
				// getBytes without a charset encodes with the platform default charset; the same
				// holds for the row lines below.
				os.write(tmp.append(systemLineSeparator).toString().getBytes());
			}
			final TableItem[] items = dataView.getTable().getItems();
			for (int i = 0; i < items.length; i++) {
				StringBuilder sb = new StringBuilder();
				for (int j = 0; j < columns.length; j++) {
					// Cells are read by column index, so every row has as many fields as the table
					// has columns; a cell "x<newline>y" with replacement " " becomes "x y".
					sb.append(items[i].getText(j).replaceAll(abasNewLine, Matcher.quoteReplacement(abasNewLineReplacement)))
							.append(j < columns.length - 1 ? fieldNamesSeparator : "");
				}
				os.write(sb.append(systemLineSeparator).toString().getBytes());
			}
		} catch (IOException e) {
			// A failure while opening or writing is logged and reported in a dialog; lines written
			// before it stay in the file.
			LogManager.logError(e.getMessage(), e, this.getClass());
			ErrorDialog.openError(shell, Messages.DataView_exporting_error_title,
					Messages.DataView_exporting_error_message,
					new Status(IStatus.ERROR, Activator.getPluginId(), e.getMessage()));
		}
	}
}
