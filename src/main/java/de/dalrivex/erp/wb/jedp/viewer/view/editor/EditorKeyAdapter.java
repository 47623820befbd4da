/*
 * Saves an in-place cell edit to the database on Enter, then refreshes and highlights the shown
 * rows of the same record. keyPressed reads the head id and row id stored on the table item,
 * writes the value through an EDPEditor, and lets the IEditorManager put the text into the cell.
 * It then maps the visible items with that head id by row id. It schedules SelectData, which
 * re-queries the record in the background and writes each row into its item on the UI thread.
 * SelectData in turn schedules ResetColors, which restores the backgrounds after the configured
 * delay.
 */
package de.dalrivex.erp.wb.jedp.viewer.view.editor;

import de.dalrivex.ceks.jedp.CantBeginEditException;
import de.dalrivex.ceks.jedp.CantChangeFieldValException;
import de.dalrivex.ceks.jedp.CantSaveException;
import de.dalrivex.ceks.jedp.EDPEditor;
import de.dalrivex.ceks.jedp.EDPException;
import de.dalrivex.ceks.jedp.EDPQuery;
import de.dalrivex.ceks.jedp.EDPSession;
import de.dalrivex.erp.wb.jedp.viewer.Activator;
import de.dalrivex.erp.wb.jedp.viewer.PreferencesConstants;
import de.dalrivex.erp.wb.jedp.viewer.internal.LogManager;
import de.dalrivex.erp.wb.jedp.viewer.internal.i18n.Messages;
import de.dalrivex.erp.wb.jedp.viewer.utils.DBEDPUtils;
import de.dalrivex.erp.wb.jedp.viewer.utils.FieldData;
import de.dalrivex.erp.wb.jedp.viewer.view.ColorManager;
import de.dalrivex.erp.wb.jedp.viewer.view.DataView;
import de.dalrivex.erp.wb.jedp.viewer.view.QuerySettings;
import de.dalrivex.erp.wb.jedp.viewer.view.ViewManager;
import de.dalrivex.tools.connector.edp.exceptions.ConnectionException;
import de.dalrivex.tools.connector.edp.util.ConnectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchPage;

public class EditorKeyAdapter extends KeyAdapter implements IEditable {
	/**
	 * Field types matching this pattern, TN followed by digits, are written with setFText instead
	 * of setFieldVal.
	 */
	private static final String TYPE_TEXT = "TN[0-9]*";
	private static final String FIELD_DATA = "FieldData";
	/**
	 * Values of this length or longer always go through setFText. For example, 3000 characters use
	 * setFText, while 2999 characters use setFieldVal unless the type matches TYPE_TEXT.
	 */
	private static final int SFT_LIMIT = 3000;

	protected Table table = null;
	protected TableCursor cursor = null;
	protected ControlEditor editor = null;
	protected IWorkbenchPage workbenchPage = null;
	protected QuerySettings querySettings = null;
	protected String id = null;
	/**
	 * The refresh job from the last Enter, kept so the next Enter can cancel it or wait for it.
	 */
	protected SelectData selectData = null;
	/**
	 * The pending color reset. SelectData assigns it after a refresh, and keyPressed runs it at
	 * once and clears it before the next marking.
	 */
	protected ResetColors resetColors = null;
	protected TableItem[] items = null;
	/**
	 * Items of the edited record keyed by row id. SelectData writes query rows into them and
	 * ResetColors restores their backgrounds.
	 */
	protected HashMap<String, TableItem> map = null;
	protected TableItem editItem = null; // the item which is edited
	protected int editColumn = 0; // the column which is edited
	protected String viewId = null;
	/**
	 * Owner of the Text editor. It supplies the typed value and commits or discards the editor.
	 */
	protected IEditorManager editorManager;

	public EditorKeyAdapter(Table table, TableCursor cursor, ControlEditor editor, IWorkbenchPage workbenchPage, 
			QuerySettings querySettings, String viewId, IEditorManager editorManager) {
		super();
		this.table = table;
		this.cursor = cursor;
		this.editor = editor;
		this.workbenchPage = workbenchPage;
		this.querySettings = querySettings;
		this.viewId = viewId;
		this.editorManager = editorManager;
	}
	
	/**
	 * Affects only later saves and refreshes. A running SelectData has already read its settings
	 * when it started.
	 */
	public void setQuerySettings(QuerySettings querySettings) {
		this.querySettings = querySettings;
	}

	public void keyPressed(KeyEvent e) {
		if (e.character == SWT.CR) {

			
			TableItem row = cursor.getRow();
			int column = cursor.getColumn();

			TableColumn tableColumn = table.getColumn(column);
			FieldData fieldData =(FieldData)tableColumn.getData(EditorKeyAdapter.FIELD_DATA);

			EDPEditor editor = null;

			try {
				String id = null;
				int idRow = -1;
				// On a row without a head id, Enter returns at once: nothing is saved, nothing is
				// refreshed, and the editor stays open.
				String headId = (String)row.getData(IEditable.ITEM_KEY_HEADID);
				if (headId == null) {
					return;
				}
				// Stored in the field because the map built below and SelectData's id== condition
				// both read it.
				this.setId(headId);
				// Non-header fields address a row of the record. The row id is parsed after
				// removing spaces, so " 12" gives 12, and a non-numeric id leaves idRow at -1.
				// Header fields use row 0.
				if (!DBEDPUtils.isHeaderField(fieldData.intab)) {
					id = (String) row.getData(IEditable.ITEM_KEY_HEADID);

					try {
						idRow = Integer.parseInt(((String) row
										.getData(IEditable.ITEM_KEY_ROWID))
										.replaceAll(" ", "")); 
					} catch (NumberFormatException nfe) {
						// row was not numeric
					}
				} else {
					id = (String) row.getData(IEditable.ITEM_KEY_HEADID);
					idRow = 0;
				}
				
				// The database name is the text before the first colon of the table number. For
				// example, "2:1" gives "2".
				String dbName = querySettings.getTableData().num.split(":")[0];
				

				EDPSession session = null;

				try {
					session = ConnectionUtils.getDefaultConnection()
							.requestEDPSession();
					// Without a session nothing is saved and the editor stays open, but the
					// finally block still runs.
					if (session == null) {
						return;
					}
					editor = session.createEditor();

					// If this throws CantBeginEditException, the outer catch logs it and the
					// method still continues to the color and refresh steps below.
					editor.beginEdit(EDPEditor.EDIT_UPDATE, dbName,
							"", EDPEditor.REFTYPE_REF, id);
	
					// For example, a 10-character value in a field of type "N" goes through
					// setFieldVal, while the same value in a "TN2" field goes through setFText.
					if (!fieldData.type.matches(EditorKeyAdapter.TYPE_TEXT) && editorManager.getText().length() < EditorKeyAdapter.SFT_LIMIT) { 
						editor.setFieldVal(idRow, fieldData.name,
								editorManager.getText());
					} else {
						editor.setFText(idRow, fieldData.name,
								editorManager.getText());
					}
					editor.endEditSave();
					// The cell text is updated only after endEditSave returns. After a caught
					// failure, the editor keeps the typed value.
					editorManager.hitEnter();
				} catch (ConnectionException ex) {
					LogManager.logError(ex.getMessage(), ex, this.getClass());
				} catch (CantChangeFieldValException | CantSaveException ex) {
					// cancelled while the session is still held
					LogManager.logError(((EDPException) ex).getMessage(), ex, this.getClass());
					// Cancels the open edit so the record is not left in edit mode. The session
					// itself is released in the finally block.
					editor.endEditCancel();
				} finally {
					try {
						// Runs after success, after a caught failure and after the early return
						// for a missing session.
						ConnectionUtils.getDefaultConnection().release(session);
					} catch (ConnectionException ex) {
						LogManager.logError(ex.getMessage(), ex, this.getClass());
					}
				}
			} catch (CantBeginEditException ex) { 
				LogManager.logError(ex.getMessage(), ex, this.getClass());
			}

			// A pending color reset is rescheduled to run at once and then awaited. This restores
			// the backgrounds from the previous edit before new ones are marked. While waiting, the
			// UI thread runs the job's syncExec.
			if (Activator.getDefault().getPreferenceStore().getBoolean(PreferencesConstants.PreferenceID_MarkAdditionalChanges)) {
				if (resetColors != null) {
					switch (resetColors.getState()) {
					case Job.SLEEPING:
					case Job.WAITING:
						// cancel succeeds only for a job that has not started. Scheduling it again
						// without a delay makes it run now instead of after the marking duration.
						if (resetColors.cancel()) {
							resetColors.schedule();
						}
						break;
					default:
						break;
					}
					try {
						// Joins in 10 ms slices and dispatches UI events in between. ResetColors
						// blocks in syncExec on this UI thread, so a plain join would never
						// return.
						while (!resetColors.join(10, null)) {
							table.getDisplay().readAndDispatch();
						}
					} catch (InterruptedException ex) {
						LogManager.logError(ex.getMessage(), ex, this.getClass());
					}
				}
				// Cleared so the next Enter does not wait on a job that has already finished.
				resetColors = null;
			}
			
			// mark all records which have the same id afterwards 'cause they can also been changed
			this.items = table.getItems();
			this.map = new HashMap<>();
			for (int i = 0; i < this.items.length; i++) {
				String hid = (String)this.items[i].getData(IEditable.ITEM_KEY_HEADID);
				if (hid != null) {
					if (hid.equals(this.id)) {
						// Items sharing a row id overwrite each other, so only the last such item
						// is kept. For example, two rows with row ids "1" and "2" under the edited
						// head id both get updated and marked.
						this.map.put((String)this.items[i].getData(IEditable.ITEM_KEY_ROWID), this.items[i]);
					}
				}
			}
			
			// Only one refresh runs at a time: a job that is still waiting is cancelled, and a
			// running one is awaited, while the UI thread runs its syncExec.
			if (selectData != null) {
				if (!selectData.cancel()) {
					try {
						while (!selectData.join(10, null)) {
							table.getDisplay().readAndDispatch();
						}
					} catch (InterruptedException ex) {
						LogManager.logError(ex.getMessage(), ex, this.getClass());
					}
				}
			}
			
			// A fresh job is scheduled for every Enter, including one whose save failed, and the
			// reference is kept so the next Enter can stop it.
			selectData = new SelectData(Messages.EditSelection_27);
			selectData.schedule();
		}
		// Escape discards the editor without saving. Other keys are ignored here.
		if (e.character == SWT.ESC) {
			editorManager.dispose();
		}
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Background job that re-reads the edited record and copies it into the mapped items. It
	 * depends on id and map having been set by keyPressed before it was scheduled.
	 */
	private class SelectData extends Job {

		public SelectData(String name) {
			super(name);
		}

		@Override
		public IStatus run(IProgressMonitor monitor) {
			// If the data view is gone, the job ends with CANCEL and schedules no color reset.
			final DataView dataView = (DataView)(ViewManager.getView(viewId));
			if (dataView == null) {
				return new Status(IStatus.CANCEL, Activator.getPluginId(),
						IStatus.CANCEL, Messages.EditSelection_4, null);
			}
			Display display = workbenchPage.getActivePart().getSite()
					.getShell().getDisplay();

			EDPQuery query = null;
			EDPSession session = null;

			try {
				session = ConnectionUtils.getDefaultConnection()
						.requestEDPSession();
				if (session == null) {
					return new Status(IStatus.CANCEL,
							Activator.getPluginId(), IStatus.CANCEL,
							Messages.defaults_44, null);
				}
				query = session.createQuery();

				final QuerySettings querySettings = EditorKeyAdapter.this.querySettings;
				List<String> fieldArray = new ArrayList<>();

				// Each field is requested by id or by name according to the table flag preference.
				// The UI runnable reads values back with the same choice, so requested and read
				// keys match.
				for (int j = 0; j < querySettings.getFields().size(); j++) {
					if (Activator.getDefault().getPreferenceStore().getBoolean(PreferencesConstants.PreferenceID_TableFlag)) {
						fieldArray.add(querySettings.getFields().get(j).id);
					} else {
						fieldArray.add(querySettings.getFields().get(j).name);
					}
				}
				// Additional fields are always requested by id and appended after the regular
				// fields. They are fetched but never written to the table.
				for (int j = 0; j < querySettings.getAdditionalFields().size(); j++) {
					fieldArray.add(querySettings.getAdditionalFields().get(j).id);
				}
				final String[] fields = fieldArray.toArray(new String[fieldArray
						.size()]);

				ColorManager.manageColors();
				// The source data view uses the source colors, and any other view uses the
				// destination colors.
				final Color hc = EditorKeyAdapter.this.viewId
						.equals(DataView.ID_VIEW) ? ColorManager.getSourceHeaderColor(display)
						: ColorManager.getDestinationHeaderColor(display);
				final Color tc = EditorKeyAdapter.this.viewId
						.equals(DataView.ID_VIEW) ? ColorManager.getSourceTableColor(display)
						: ColorManager.getDestinationTableColor(display);

				final List<FieldData> fieldDataVector = dataView.getFields();
				// The id== condition limits the query to the edited head id, so only that record's
				// rows come back.
				query.startQuery(querySettings.getTableData().num,
						querySettings.getKey(), "id==" + id,
						querySettings.isByRows(), querySettings.getAliveFlag(),
						querySettings.isForward(), querySettings.isAndJunction(),
						fields, querySettings.getOffset(),
						querySettings.getDatasetSize());
				// Each row is written on the UI thread through syncExec, which blocks this job
				// until the row is done. That is why keyPressed dispatches events while it waits.
				while (query.getNextRecord()) {
					// Cancellation is checked for each row. It stops the query, leaves the rest
					// unwritten and skips the color reset.
					if (monitor.isCanceled()) {
						query.breakQuery();
						return new Status(IStatus.CANCEL,
								Activator.getPluginId(), IStatus.CANCEL,
								Messages.EditSelection_7, null);
					}
					final QuerySettings fQuerySettings = querySettings;
					final Color fHc = hc;
					final Color fTc = tc;
					final List<FieldData> fFieldDataVector = fieldDataVector;
					final EDPQuery fQuery = query;
					Runnable runnable = new Runnable() {

						@Override
						public void run() {
							if (table.isDisposed()) {
								return;
							}
							// Rows are matched to items by their row number. An empty or missing
							// value uses the key "0".
							String row = fQuery
									.getField("1:zn");
							if (row == null || "".equals(row)) {
								row = "0";
							}
							TableItem item = map.get(row);
							// a row that is not shown, has another row id or was replaced by a new
							// query is not updated
							if (item == null || item.isDisposed()) {
								return;
							}
							boolean tableFlag = Activator.getDefault().getPreferenceStore().getBoolean(PreferencesConstants.PreferenceID_TableFlag);
							for (int i = 0; i < fQuerySettings.getFields().size(); i++) {
								String contents = null;
								if (tableFlag) {
									contents = fQuery.getField(fQuerySettings
											.getFields().get(i).id);
								} else {
									contents = fQuery.getField(fQuerySettings
											.getFields().get(i).name);
								}
								// When this is the edited item and column, the stored value is put
								// into the open editor, which is then disposed.
								if (item.equals(editItem) && i == editColumn) {
									editorManager.setText(contents);
									editorManager.dispose();
								}
								if (Activator.getDefault().getPreferenceStore().getBoolean(PreferencesConstants.PreferenceID_MarkAdditionalChanges)) {
									// With marking enabled, a cell is colored when its shown text
									// differs from the stored one, and the edited cell is always
									// colored. A cell showing "5" that reads back "5" keeps its
									// background.
									if (!item.getText(i).equals(contents) || (item.equals(editItem) && i == editColumn)) {
										FieldData fieldData = fFieldDataVector.get(i);
										// Header fields get the header color and all others the
										// table color, using the data view's field list at the
										// same index.
										item.setBackground(i, !DBEDPUtils.isHeaderField(fieldData.intab) ? fTc : fHc);
									}
								}
								item.setText(i, contents);
							}
						}
					};
					display.syncExec(runnable);
				}
				ConnectionUtils.getDefaultConnection().release(session);

			} catch (Exception ex) {
				LogManager.logError(ex.getMessage(), ex, this.getClass());
			} finally {
				if (session != null) {
					try {
						ConnectionUtils.getDefaultConnection().release(session);
					} catch (ConnectionException ex) {
					}
				}
			}

			// A reset that is still waiting is cancelled and a running one is awaited, so only one
			// reset is pending. This runs off the UI thread, so a plain join is enough here.
			if (resetColors != null) {
				if (!resetColors.cancel()) {
					try {
						resetColors.join();
					} catch (InterruptedException ex) {
						LogManager.logError(ex.getMessage(), ex, this.getClass());
					}
				}
			}
			// execute the reset colors job again
			resetColors = new ResetColors(Messages.EditSelection_11);
			// The delay is in milliseconds, as Job.schedule expects. For example, 2000 keeps the
			// marks for two seconds.
			int markingDuration = Activator.getDefault()
					.getPreferenceStore()
					.getInt(PreferencesConstants.PreferenceID_MarkAdditionalChangesDuration);
			resetColors.schedule(markingDuration);

			return new Status(IStatus.OK, Activator.getPluginId(), IStatus.OK,
					Messages.EditSelection_13, null);
		}
	}
	
	/**
	 * Background job that sets every column of each mapped item back to the normal header or table
	 * color, ending the highlight set by SelectData.
	 */
	private class ResetColors extends Job {

		public ResetColors(String name) {
			super(name);
		}
		
		@Override
		public IStatus run(IProgressMonitor monitor) {
			Display display = workbenchPage.getActivePart().getSite()
					.getShell().getDisplay();
			
			ColorManager.manageColors();
			final Color hc = ColorManager.getHeaderColor(display);
			final Color tc = ColorManager.getTableColor(display);
			
			Runnable runnable = new Runnable() {

				@Override
				public void run() {

					DataView dataView = (DataView)(ViewManager.getView(viewId));
					
					TableItem item = null;
					String key = null;
					// Does nothing if the table or the view has gone or no map has been built yet.
					if (table.isDisposed() || map == null || dataView == null) {
						return;
					}
					Iterator<String> iter = map.keySet().iterator();
					while (iter.hasNext()) {
						key = iter.next();
						item = map.get(key);
						// Resets every column of the data view, not only the cells that were
						// marked.
						List<FieldData> fieldDataVector = dataView.getFields();
						for (int i = 0; i < fieldDataVector.size(); i++) {
							FieldData fieldData = fieldDataVector.get(i);
							item.setBackground(i, !DBEDPUtils.isHeaderField(fieldData.intab) ? tc : hc);
						}
					}
				}
			};
			
			display.syncExec(runnable);
			hc.dispose();
			tc.dispose();

			return new Status(IStatus.OK, 
					Activator.getPluginId(), IStatus.OK, 
					Messages.EditSelection_1, null);
		}
	}
}
