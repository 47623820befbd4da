/*
 * Shows the fields of the table chosen in the table view in a virtual, checkable SWT table, and
 * lets the user check fields and add or remove referenced fields. A TableData selected in the
 * table view leads to select(), which cancels or waits for any running SelectFields job, clears
 * the shared field list, reads the stored key, ignore, checked and reference names from the query
 * preferences, and schedules a new job. The job reads field records through an EDP session into
 * that list and asks the UI thread to grow the row count. Rows are then filled on demand by the
 * SetData listener through manageItem. Checkmarks live both on each FieldData's isSelected flag
 * and on the rows, and the reference list is kept in the preferences under the connection name and
 * table number.
 */
package de.dalrivex.erp.wb.jedp.viewer.view;

import de.dalrivex.ceks.jedp.EDPQuery;
import de.dalrivex.ceks.jedp.EDPSession;
import de.dalrivex.ceks.jedp.InvalidQueryException;
import de.dalrivex.erp.wb.jedp.viewer.Activator;
import de.dalrivex.erp.wb.jedp.viewer.IconsAndFonts;
import de.dalrivex.erp.wb.jedp.viewer.PreferencesConstants;
import de.dalrivex.erp.wb.jedp.viewer.StatusLine;
import de.dalrivex.erp.wb.jedp.viewer.internal.IColumnListener;
import de.dalrivex.erp.wb.jedp.viewer.internal.LogManager;
import de.dalrivex.erp.wb.jedp.viewer.internal.TableColumnListener;
import de.dalrivex.erp.wb.jedp.viewer.internal.i18n.Messages;
import de.dalrivex.erp.wb.jedp.viewer.utils.ColorManager;
import de.dalrivex.erp.wb.jedp.viewer.utils.DBEDPUtils;
import de.dalrivex.erp.wb.jedp.viewer.utils.FieldData;
import de.dalrivex.erp.wb.jedp.viewer.utils.OptimizeColumnWidthsAction;
import de.dalrivex.erp.wb.jedp.viewer.utils.RowDescription;
import de.dalrivex.erp.wb.jedp.viewer.utils.TableData;
import de.dalrivex.platform.ui.utils.WorkbenchHelper;
import de.dalrivex.tools.connector.edp.core.Connection;
import de.dalrivex.tools.connector.edp.exceptions.ConnectionException;
import de.dalrivex.tools.edp.api.EDPUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.eclipse.ui.part.ViewPart;

/**
 * View, der die Felder der im Tabellen-View gewaehlten Tabelle anzeigt.
 */
public class FieldView extends ViewPart implements ISelectionListener, IColumnListener {

	/**
	 * View ID
	 */
	public static final String ID_VIEW = "de.dalrivex.erp.wb.jedp.viewer.view.FieldView"; //$NON-NLS-1$
	/**
	 * Context help id bound to the table in createPartControl; it differs from ID_VIEW.
	 */
	private static final String CONTEXT_HELP_ID = "de.dalrivex.erp.wb.jedp.viewer.FieldView"; //$NON-NLS-1$

	/**
	 * Selektiert die Felder eines bestimmten Typs
	 */
	private class SelectFields extends Job {

		/**
		 * Standardkonstruktor
		 * 
		 * @param name Job-Name = Name des Jobs in der Plattform-Oberfläche
		 */
		public SelectFields(String name) {
			super(name);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
		 */
		public IStatus run(IProgressMonitor monitor) {

			// The job runs in a worker thread, so every table update is posted to the UI thread
			// through this display, taken from the view's shell.
			Display display = FieldView.this.getDisplay();

			// With no table chosen yet, the job ends with a cancel status and touches nothing.
			if (FieldView.this.tableData == null) {
				return new Status(IStatus.CANCEL, Activator.getPluginId(), IStatus.CANCEL, Messages.FieldView_connection_not_active, null);
			}

			EDPSession session = null;
			try {
				session = FieldView.this.tableData.connection.requestEDPSession();

				// A null session means the connection is not active; the error is shown in the
				// status line before cancelling.
				if (session == null) {
					StatusLine.setError(Messages.FieldView_connection_not_active);
					return new Status(IStatus.CANCEL, Activator.getPluginId(), IStatus.CANCEL, Messages.FieldView_connection_not_active, null);
				}

				EDPQuery query = session.createQuery();

				if (query == null) {
					return new Status(IStatus.CANCEL, Activator.getPluginId(), IStatus.CANCEL, Messages.FieldView_connection_not_active, null);
				}

				// Asks for the field records of the chosen table by its number; each
				// getNextRecord() then moves to one field, whose values are read by position with
				// getField.
				query.getFieldNames(FieldView.this.tableData.num);

				while (query.getNextRecord()) {
					// On cancel the query is told to stop; the loop ends once getNextRecord()
					// returns false.
					if (monitor.isCanceled()) {
						query.breakQuery();
					}

					// The record positions are passed in the order the FieldData constructor takes
					// them, which is not ascending (5 before 4, 13 before 12); the last argument
					// is false here, while the calls for reference fields pass true.
					FieldData fieldData = new FieldData(FieldView.this.tableData, query.getField(1), query.getField(2), query.getField(3), query.getField(5), query.getField(4), query
							.getField(6), query.getField(7), query.getField(13), query.getField(12),query.getField(8), query.getField(10), query.getField(11), query.getField(9), false);

					// fv, iv and kv hold the names stored in the preferences by preSelectAction
					// and are compared with the field's id: a match sets the checkmark flag, or
					// adds the field to the ignore or key list.
					if (FieldView.this.fv.contains(fieldData.id)) {
						fieldData.isSelected = true;
					}

					if (FieldView.this.iv.contains(fieldData.id)) {
						FieldView.this.ignoreVector.add(fieldData);
					}

					if (FieldView.this.kv.contains(fieldData.id)) {
						FieldView.this.keyVector.add(fieldData);
					}

					FieldView.this.fields.add(fieldData);

					// Posted after every record, so rows appear while the read is still running;
					// the disposal check covers a view closed before the runnable runs.
					display.asyncExec(new Runnable() {

						public void run() {
							if (FieldView.this.table.isDisposed()) {
								return;
							}
							FieldView.this.table.setItemCount(FieldView.this.fields.size());
							StatusLine.trigger();
						}
					});

				}

				// Referenzierte Felder (wurden nicht in der ersten Query gelesen, daher muessen diese nach gelesen werden)
				if (Activator.getDefault().getPreferenceStore().getBoolean(PreferencesConstants.PreferenceID_RememberAssignmentsFlag)) {
					// Runs only when the remember-assignments preference is true. Each stored
					// reference name from preSelectAction is queried on its own with the table
					// number, and only its first record is added, flagged true.
					for (int i = 0; i < FieldView.this.assignments.size(); i++) {
						String assignment = FieldView.this.assignments.get(i);
						query.getFieldNames(FieldView.this.tableData.num, assignment, true);

						if (monitor.isCanceled()) {
							query.breakQuery();
						}
						if (query.getNextRecord()) {
							FieldView.this.fields.add(new FieldData(FieldView.this.tableData, query.getField(1), query.getField(2), query.getField(3), query.getField(5), query.getField(4), query
									.getField(6), query.getField(7), query.getField(13), query.getField(12),query.getField(8), query.getField(10), query.getField(11), query.getField(9), true));
							display.asyncExec(new Runnable() {

								public void run() {
									if (FieldView.this.table.isDisposed()) {
										return;
									}
									FieldView.this.table.setItemCount(FieldView.this.fields.size());
									StatusLine.trigger();
								}
							});
						}
					}
				}
			} catch (Throwable e) {
				// Any Throwable is only logged here; the method still returns an OK status below.
				LogManager.logError(e.getMessage(), e, this.getClass());
			} finally {
				// released on every path, also after an early return or an exception
				DBEDPUtils.releaseSession(session);
				// A last item-count update after all queries, so the row count matches the list
				// even when no record posted one.
				display.asyncExec(new Runnable() {

					public void run() {
						if (FieldView.this.table.isDisposed()) {
							return;
						}
						FieldView.this.table.setItemCount(FieldView.this.fields.size());
						StatusLine.trigger();
					}

				});
				StatusLine.trigger();
			}

			// Reached on a normal end and after a caught error; only the three early checks above
			// return a cancel status.
			return new Status(IStatus.OK, Activator.getPluginId(), IStatus.OK, Messages.FieldView_table_read_out, null);
		}

	}

	/**
	 * One entry per column, in the order the columns are created and filled by manageItem (index 0
	 * name to 12 screen protection). The number is the entry's source: it is stored on the column
	 * under ROWINDEX and builds the preference key "FIELD"+source that hides or shows the column.
	 * The style is the column's alignment.
	 */
	public RowDescription rowDescription[] = { new RowDescription(Messages.FieldView_field_name, 1, SWT.LEFT), new RowDescription(Messages.FieldView_english_field_name,	8, SWT.LEFT), 
		new RowDescription(Messages.FieldView_category, 2, SWT.LEFT), new RowDescription(Messages.FieldView_length, 3, SWT.LEFT), 
		new RowDescription(Messages.FieldView_type, 5, SWT.LEFT), new RowDescription(Messages.FieldView_description, 4, SWT.LEFT),
		new RowDescription(Messages.FieldView_table_field, 6, SWT.CENTER), new RowDescription(Messages.FieldView_skip_field, 7, SWT.CENTER), new RowDescription(Messages.FieldView_alias, 13, SWT.CENTER),
		new RowDescription(Messages.FieldView_custom_field, 12, SWT.CENTER), new RowDescription(Messages.FieldView_display_priority, 10, SWT.CENTER), new RowDescription(Messages.FieldView_edit_priority, 11, SWT.CENTER),
		new RowDescription(Messages.FieldView_screen_protection_id, 9, SWT.CENTER)};

	/**
	 * Virtual table: rows exist as a count and get their text only when SWT asks for them through
	 * SetData.
	 */
	protected Table table = null;

	private TableViewer tableViewer = null;

	// Actions
	private Action selectAllAction = null;

	private Action deSelectAllAction = null;

	private Action optimizeColumnWidthsAction = null;

	private Action addAssignmentAction = null;

	private Action deleteAssignmentAction = null;

	private Action selectHeaderFieldsAction = null;

	private Action selectTableFieldsAction = null;

	/**
	 * Table whose fields are shown; set by selectionChanged and read by the job, the SetData
	 * listener and the preference helpers.
	 */
	protected TableData tableData = null;

	/**
	 * Display used by initColors; set in createPartControl before the colors are made.
	 */
	protected Display display = null;

	/**
	 * Row backgrounds for header fields and table fields; replaced and disposed by initColors,
	 * disposed again in dispose.
	 */
	protected Color headerFieldColor = null;

	protected Color tableFieldColor = null;

	/**
	 * Primaere View, wenn durch "Selection Changed" sich die View aendert wird
	 * dies ueber den "SelectionListener" oder "View" geregelt, in diesem View
	 * die Selektierte Tabelle gesetzt
	 */
	protected boolean isPrimaryView = true;

	/**
	 * Job, der die Felder des gewaehlten Typs untersucht.
	 */
	protected SelectFields selectFields = null;

	/**
	 * Liste der vorhandenen Ignorefelder.
	 */
	protected List<FieldData> ignoreVector = null;

	/**
	 * Liste der vorhandenen Schluesselfelder.
	 */
	protected List<FieldData> keyVector = null;

	private static HashMap<String, String> hasTableColumn = new HashMap<String, String>();

	/**
	 * Maps screen-protection codes "0" to "7" to their texts. It is static, so all instances share
	 * it, and each createPartControl refills it with the same values.
	 */
	protected static HashMap<String, String> typeAttributeColumn = new HashMap<String, String>();

	// filled by the SelectFields job while the UI thread reads it
	protected List<FieldData> fields = Collections.synchronizedList(new ArrayList<FieldData>());

	/**
	 * Names read by preSelectAction for the chosen table: checked fields (fv), key fields (kv),
	 * ignore fields (iv) and stored reference names. Each is replaced by a new list on every
	 * select.
	 */
	protected List<String> fv = new ArrayList<String>();

	protected List<String> kv = new ArrayList<String>();

	protected List<String> iv = new ArrayList<String>();

	protected List<String> assignments = new ArrayList<String>();

	/**
	 * Enumerationen initialisieren
	 */
	private void initEnumerations() {
		// put replaces existing entries, so calling this again for each new view leaves the maps
		// unchanged.
		hasTableColumn.put("0", Messages.no);
		hasTableColumn.put("1", Messages.yes);

		typeAttributeColumn.put("0", Messages.FieldView_undefined);
        typeAttributeColumn.put("1", Messages.FieldView_always_protected);
        typeAttributeColumn.put("2", Messages.FieldView_core_controlled);
        typeAttributeColumn.put("3", Messages.FieldView_editable);
        typeAttributeColumn.put("4", Messages.FieldView_field_hidden);
        typeAttributeColumn.put("5", Messages.FieldView_only_new_editable); 
        typeAttributeColumn.put("6", Messages.FieldView_view_editable);
        typeAttributeColumn.put("7", Messages.FieldView_view_core_controlled);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.ViewPart#init(org.eclipse.ui.IViewSite)
	 */
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
		// Auf Aenderungen der Praeferenzen (Spalten, Farben) reagieren.
		Activator.getDefault().getPreferenceStore().addPropertyChangeListener(this.preferenceListener);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#dispose()
	 */
	public void dispose() {
		// Undoes what init and createPartControl registered: the selection provider, the
		// table-view listener (registered only for the primary view), the preference listener,
		// both colors, and the StatusLine and ViewManager entries.
		getSite().setSelectionProvider(null);
		if (isPrimaryView) {
			getViewSite().getPage().removeSelectionListener(TableView.ID_VIEW, this);
		}
		Activator.getDefault().getPreferenceStore().removePropertyChangeListener(this.preferenceListener);
		if (this.headerFieldColor != null) {
			this.headerFieldColor.dispose();
		}
		if (this.tableFieldColor != null) {
			this.tableFieldColor.dispose();
		}
		StatusLine.removeView(this);
		ViewManager.removeView(this);
		super.dispose();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IViewPart#setFocus()
	 */
	public void setFocus() {
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize it.
	 * 
	 * @param parent die parent composite
	 */
	public void createPartControl(Composite parent) {
		// Order matters here: the enumerations come before any row is filled, isPrimaryView before
		// createToolbar reads it, postInitColumns before the column loop reads isHidden, and
		// display before initColors uses it.
		initEnumerations();

		// Only an instance registered under ID_VIEW listens to the table view and gets the
		// trailing toolbar separator.
		this.isPrimaryView = getViewSite().getId().equals(FieldView.ID_VIEW);

		// VIRTUAL makes SWT ask for row contents through SetData; CHECK adds a checkbox to each
		// row.
		this.table = new Table(parent, SWT.VIRTUAL | SWT.SINGLE | SWT.FULL_SELECTION | SWT.CHECK);

		createActions();
		createToolbar();

		postInitColumns();

		StatusLine.addView(this);
		ViewManager.addView(this);

		this.display = getSite().getShell().getDisplay();

		ColorManager.manageColors();

		// Festlegen der Feldfarben
		initColors();

		this.table.setLinesVisible(true);
		this.table.setHeaderVisible(true);

		// Any row selection forwards the selected field to the data view through updateViews.
		this.table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateViews();
			}
		});

		this.tableViewer = new TableViewer(this.table);

		if (this.isPrimaryView) {
			getViewSite().getPage().addSelectionListener(TableView.ID_VIEW, this);
		}
		getSite().setSelectionProvider(this.tableViewer);

		// The view id and the shared field list are stored on the table, so code that only holds
		// the table can reach them.
		this.table.setData(KEY_VIEWNAME, FieldView.ID_VIEW);
		this.table.setData(SORTABLES, this.fields);
		this.table.addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent e) {

				// Typing a character moves to the next field whose name starts with it
				// (case-sensitive), starting after the selected row and wrapping to the top.
				// Example with 5 fields and row 2 selected: index is 3, rows 3 and 4 are checked,
				// i is set to -1 at the last row so rows 0 and 1 follow, and the loop stops at 2
				// without checking the selected row itself.
				int index;
				index = 0;
				TableItem[] items = FieldView.this.table.getSelection();
				if (items.length != 0) {
					index = FieldView.this.table.indexOf(items[0]) + 1;
				}
				// the last item is selected: search from the start
				if (index >= FieldView.this.fields.size()) {
					index = 0;
				}

				for (int i = index; i < FieldView.this.fields.size(); i++) {

					if (i == (index-1)) {
						break;
					}
					if (FieldView.this.fields.get(i).name.startsWith(Character.toString(e.character))) {										
						FieldView.this.table.select(i);
						FieldView.this.table.showSelection();						
						break;																				
					}
					if (i == (FieldView.this.fields.size() - 1)) {
						if (index > 0) {
							i = -1;
						}
					}

				}

			}

		});
				

		this.table.addListener(SWT.SetData, new Listener() {

			public void handleEvent(Event e) {
				// SWT calls this for each row it needs to draw; e.index is the row, which maps
				// directly to the same position in fields.
				try {
					if (FieldView.this.fields == null) {
						return;
					}
					TableItem item = (TableItem)e.item;
					int index = e.index;
					// Rows beyond the list, and fields whose table number differs from the chosen
					// table, are left empty.
					if (index >= FieldView.this.fields.size()) {
						return;
					}
					if (!FieldView.this.tableData.num.equals(FieldView.this.fields.get(index).tableData.num)) {
						return;
					}
					// manageItem posts the filling to the UI thread, so the row gets its text
					// shortly after this event returns.
					manageItem(item, FieldView.this.fields.get(index));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		
		
		this.table.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// A click on a row's checkbox writes the new state to the FieldData held by the
				// row, which is found in the list with indexOf, that is by equals.
				if (event.detail == SWT.CHECK) {
					TableItem item = (TableItem)event.item;
					int index = FieldView.this.fields.indexOf(item.getData());
					FieldView.this.fields.get(index).isSelected = item.getChecked();
				}
			}
		});

		// Create and configure the columns for this set
		TableColumnListener columnListener = new TableColumnListener(this.table, Activator.getPreferences());

		// Columns are created in rowDescription order, so column i and rowDescription[i] belong
		// together; handleColumns relies on this pairing.
		TableColumn columns[] = new TableColumn[this.rowDescription.length];
		String node = "settings/views/" + FieldView.ID_VIEW; //$NON-NLS-1$
		
		for (int i = 0; i < this.rowDescription.length; i++) {
			columns[i] = new TableColumn(this.table, this.rowDescription[i].style);
			
			columns[i].setText(this.rowDescription[i].name);
			
			if (this.rowDescription[i].isHidden()) {
				columns[i].setWidth(0);
				columns[i].setResizable(false);
			}
			else {
				// A shown column takes its width from the preferences node settings/views/<view
				// id>, keyed by column name, or 150 when none is stored. A hidden column gets
				// width 0 and cannot be resized.
				int width = Activator.getPreferences().node(node).getInt(this.rowDescription[i].name, 150);			
				columns[i].setWidth(width);
				columns[i].setResizable(true);				
			}
						
			columns[i].setData(KEY_VIEWNAME, FieldView.ID_VIEW);
			columns[i].setData(KEY_COLUMN, this.rowDescription[i].name);
			columns[i].setData(ROWINDEX, this.rowDescription[i].source);
			columns[i].addListener(SWT.Selection, columnListener);
			columns[i].addListener(SWT.Resize, columnListener);
			// The user can reorder columns, but getColumns still returns them in creation order,
			// so the index pairing with rowDescription holds.
			columns[i].setMoveable(true);
			
		}

		// Create context menu
		this.hookContextMenu();

		// Associate help

		IWorkbenchHelpSystem helpSystem = WorkbenchHelper.getWorkbench().getHelpSystem();
		helpSystem.setHelp(this.table, CONTEXT_HELP_ID);

		createMenu();

	}

	/**
	 * Aufbau des Menue's mit den entsprechenden Einträgen.
	 */
	private void createMenu() {

		// The view menu and the context menu carry the same actions; the toolbar carries a subset.
		IMenuManager manager = getViewSite().getActionBars().getMenuManager();
		manager.add(this.optimizeColumnWidthsAction);
		manager.add(new Separator());
		manager.add(this.addAssignmentAction);
		manager.add(this.deleteAssignmentAction);
		manager.add(new Separator());
		manager.add(this.selectAllAction);
		manager.add(this.deSelectAllAction);
		manager.add(this.selectHeaderFieldsAction);
		manager.add(this.selectTableFieldsAction);

	}

	/**
	 * Ein geeigneter View wird angesprochen, um in ihm das entsprechende Feld anzuzeigen
	 */
	protected void updateViews() {
		// Does nothing unless a conditions view is open. Then, when a data view is open and a row
		// is selected, it passes that row's stored FieldData to the data view.
		ConditionsView conditionsView = (ConditionsView) ViewManager.getView(ConditionsView.ID_VIEW);
		if (conditionsView == null) {
			return;
		}
		DataView dataView = (DataView) ViewManager.getView(DataView.ID_VIEW);
		if (dataView != null) {
			int index = this.table.getSelectionIndex();
			if (index == -1) {
				return;
			}
			FieldData fieldData = (FieldData) this.table.getItem(index).getData();

			dataView.fieldSelectionChanged(fieldData);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.ISelectionListener#selectionChanged(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// Reacts only when the first selected element is a TableData. Selecting the same table
		// again (by equals) does not reload it.
		Object first = null;
		if (selection instanceof IStructuredSelection) {
			first = ((IStructuredSelection) selection).getFirstElement();
		}

		if (first instanceof TableData) {

			if (this.tableData != null && this.tableData.equals(first)) {
				return;
			}
			this.tableData = (TableData) first;
			
			select();
		}
		
	}

	/**
	 * Initialisiert ein Item entsprechend der Nutzereinstellung
	 * 
	 * @param item Item
	 * @param fieldData Daten zum entsprechenden Item
	 */
	protected void manageItem(final TableItem item, final FieldData fieldData) {

		// Items are filled through asyncExec even when this is called on the UI thread; the
		// disposal check covers rows disposed in between, for example by deleteReference.
		Display display = getViewSite().getShell().getDisplay();

		Runnable runnable = new Runnable() {
			public void run() {

				if (item.isDisposed()) {
					return;
				}

				item.setText(0, fieldData.name);
				item.setText(1, fieldData.englname);
				item.setText(2, fieldData.category);
				// Texts go to columns 0 to 12 in rowDescription order.
				item.setText(3, "" + fieldData.length);
				item.setText(4, fieldData.type);
				item.setText(5, fieldData.desc);
				// The table-field column shows yes exactly when the field is not a header field;
				// the same test picks the background below.
				item.setText(6, !DBEDPUtils.isHeaderField(fieldData.intab) ? Messages.yes : Messages.no);
				item.setText(7, EDPUtils.isTrue(fieldData.isskip) ? Messages.yes : Messages.no);								
				item.setText(8, EDPUtils.isTrue(fieldData.isalias) ? Messages.yes : Messages.no);
				item.setText(9, EDPUtils.isTrue(fieldData.iscustom) ? Messages.yes : Messages.no);
				item.setText(10, fieldData.priodisp);
				item.setText(11, fieldData.prioedit);
				// Screen-protection codes "0" to "7" are shown as text; any other code, for
				// example "9", is shown as stored.
				String tmp = typeAttributeColumn.get(fieldData.scrprotection);									
				if (tmp == null) {
					tmp = fieldData.scrprotection;
				}				
				item.setText(12, tmp);				
				// The field is stored both as the item's data and under the key "FieldData"; the
				// check listener and updateViews read the first, getDataMap reads the second.
				item.setData(fieldData);
				item.setData("FieldData", fieldData); //$NON-NLS-1$

				// This only sets a checkmark and never clears one; clearing is done by
				// deSelectAll.
				if (fieldData.isSelected) {
					item.setChecked(true);
				} 

				if (!DBEDPUtils.isHeaderField(fieldData.intab)) {
					item.setBackground(FieldView.this.tableFieldColor);
				} else {
					item.setBackground(FieldView.this.headerFieldColor);
				}
			}
		};

		display.asyncExec(runnable);
	}

	/**
	 * Entfernt alle Einträge
	 */
	public void removeItems() {
		// The same reset as the start of select(), without loading anything new.
		this.fields.clear();
		table.setItemCount(this.fields.size());
		table.clearAll();
		table.setSortDirection(SWT.NULL);
	}

	/**
	 * Ermittelt die selektierten Felder.
	 * 
	 * @return Liste mit den selektierten Feldern
	 */
	public List<FieldData> getCheckedFields() {
		// Returns a new list of the fields whose isSelected flag is set, in list order. Rows the
		// user never scrolled to are included, since the flag lives on the FieldData.
		List<FieldData> fields = new ArrayList<FieldData>();

		for (FieldData fieldData : this.fields) {				
			if (fieldData.isSelected) {
				fields.add(fieldData);
			}
		}
		return fields;
	}

	/**
	 * Contextmenue wird initialisiert.
	 */
	private void hookContextMenu() {

		MenuManager manager = new MenuManager();
		// The menu is emptied before each showing and rebuilt by fillContextMenu.
		manager.setRemoveAllWhenShown(true);

		manager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});

		Menu menu = manager.createContextMenu(this.table);
		this.table.setMenu(menu);
	}

	/**
	 * Menue fuellen
	 * 
	 * @param manager Menuemanager
	 */
	protected void fillContextMenu(IMenuManager manager) {

		manager.add(this.optimizeColumnWidthsAction);
		manager.add(new Separator());
		manager.add(this.addAssignmentAction);
		manager.add(this.deleteAssignmentAction);
		manager.add(new Separator());
		manager.add(this.selectAllAction);
		manager.add(this.deSelectAllAction);
		manager.add(this.selectHeaderFieldsAction);
		manager.add(this.selectTableFieldsAction);
		manager.add(new Separator());

		// Other plug-ins can contribute there actions here
		manager.add(new Separator("additions")); //$NON-NLS-1$
	}

	/**
	 * Werkzeugleiste fuellen
	 */
	private void createToolbar() {
		// Create the local toolbar
		IToolBarManager manager = getViewSite().getActionBars().getToolBarManager();
		
		manager.add(this.optimizeColumnWidthsAction);
		manager.add(new Separator());
		manager.add(this.addAssignmentAction);
		manager.add(this.deleteAssignmentAction);
		manager.add(new Separator());
		manager.add(this.selectAllAction);
		manager.add(this.deSelectAllAction);

		if (this.isPrimaryView) {
			manager.add(new Separator());
		}
	}

	/**
	 * Initiierung der Actions.
	 */
	public void createActions() {
		// Select all action

		this.selectAllAction = new Action(Messages.FieldView_select_all_fields, IconsAndFonts.getImageDescriptor(IconsAndFonts.IMG_SELECT_ALL)) {
			public void run() {

				selectAll();

			}
		};

		this.selectAllAction.setToolTipText(Messages.FieldView_select_all_fields);

		// Deselect all action

		this.deSelectAllAction = new Action(Messages.FieldView_select_no_fields, IconsAndFonts.getImageDescriptor(IconsAndFonts.IMG_DESELECT_ALL)) {
			public void run() {

				deSelectAll();

			}
		};

		this.deSelectAllAction.setToolTipText(Messages.FieldView_select_no_fields);

		// Optimize columnwidths action

		this.optimizeColumnWidthsAction = new OptimizeColumnWidthsAction(this.table, this.rowDescription);

		// Add reference action
		this.addAssignmentAction = new Action(Messages.FieldView_add_field_from_reference, IconsAndFonts.getImageDescriptor(IconsAndFonts.IMG_ADD_ASSIGNMENT)) {
			public void run() {

				addReference();

			}
		};
		this.addAssignmentAction.setToolTipText(Messages.FieldView_add_field_from_reference);

		// delete reference action
		this.deleteAssignmentAction = new Action(Messages.FieldView_remove_referenced_field, IconsAndFonts.getImageDescriptor(IconsAndFonts.IMG_DELETE_ASSIGNMENT)) {
			public void run() {
				deleteReference();

			}
		};
		this.deleteAssignmentAction.setToolTipText(Messages.FieldView_remove_referenced_field);

		// select header fields action

		this.selectHeaderFieldsAction = new Action(Messages.FieldView_select_all_header_fields) {
			public void run() {

				selectHeaderFields();

			}
		};

		this.selectHeaderFieldsAction.setToolTipText(Messages.FieldView_select_all_header_fields);

		// select table fields action

		this.selectTableFieldsAction = new Action(Messages.FieldView_select_all_table_fields) {
			public void run() {

				selectTableFields();

			}
		};

		this.selectTableFieldsAction.setToolTipText(Messages.FieldView_select_all_table_fields);

	}

	/**
	 * Erzeugt eine Map mit alle Feldern des Views: { ID,<Feldbeschreibung> }.
	 * 
	 * @return Liste mit Feldern
	 */
	protected Map<String, FieldData> getDataMap() {

		// Collects each row's FieldData from the "FieldData" key, keyed by field id, so it depends
		// on manageItem having filled each row. A later field with the same id replaces an earlier
		// one.
		Map<String, FieldData> map = new HashMap<String, FieldData>();
		TableItem[] items = this.table.getItems();

		for (int i = 0; i < items.length; i++) {
			FieldData data = (FieldData)items[i].getData("FieldData"); //$NON-NLS-1$
			map.put(data.id, data);
		}

		return map;
	}

	/**
	 * Liefert die Shell zurueck
	 * 
	 * @return shell
	 */
	protected Shell getShell() {

		return getSite().getShell();
	}

	/**
	 * Liefert alle Einträge (Zeilen) der Tabelle zurueck.
	 * @return Array der Items
	 */
	public TableItem[] getItems() {

		TableItem[] items = this.table.getItems();
		return items;
	}

	/**
	 * Ermittelt die Page.
	 * 
	 * @return Page
	 */
	protected IWorkbenchPage getPage() {

		return getSite().getPage();
	}

	/**
	 * Laedt alle Items, die Daten, fuer die derzeitige Feldliste nach
	 */
	protected void manageAllItems() {

		// Fills rows from 0 up to the smaller of the item count and the list size; the bulk check
		// actions call this first so that the rows get their data.
		for (int i = 0; i < this.table.getItemCount(); i++) {
			if (this.fields == null || i >= this.fields.size()) {
				return;
			}
			manageItem(this.table.getItem(i), this.fields.get(i));
		}
	}

	/**
	 * Selektiert alle Felder des View.
	 */
	protected void selectAll() {

		// Sets every flag and every row's checkmark.
		this.manageAllItems();

		for (FieldData fieldData : this.fields) {
			fieldData.isSelected = true;
		}

		TableItem[] items = this.table.getItems();

		for (int i = 0; i < items.length; i++) {
			items[i].setChecked(true);						
		}		
	}

	/**
	 * Selektiert alle Header (Kopf) Felder des View.
	 */
	protected void selectHeaderFields() {

		// Clears all checks first, so only header fields end up checked.
		this.manageAllItems();
		this.deSelectAll();

		for (FieldData fieldData : this.fields) {
			if (DBEDPUtils.isHeaderField(fieldData.intab)) {
				fieldData.isSelected = true;
			}
		}		
		
		TableItem[] items = this.table.getItems();

		for (int i = 0; i < items.length; i++) {
			// row i shows fields.get(i); the row's own data is only set once it has been filled
			FieldData field = this.fields.get(i);
			if (DBEDPUtils.isHeaderField(field.intab)) {
				items[i].setChecked(true);
			}
		}
	}

	/**
	 * Selektiert alle Tabellenfelder des View.
	 */
	protected void selectTableFields() {

		// The same steps as selectHeaderFields, for fields that are not header fields.
		this.manageAllItems();
		this.deSelectAll();

		for (FieldData fieldData : this.fields) {
			if (!DBEDPUtils.isHeaderField(fieldData.intab)) {
				fieldData.isSelected = true;
			}
		}	
		
		TableItem[] items = this.table.getItems();

		for (int i = 0; i < items.length; i++) {
			FieldData field = this.fields.get(i);
			if (!DBEDPUtils.isHeaderField(field.intab)) {
				items[i].setChecked(true);
			}			
		}
	}

	/**
	 * Deselektiert alle Felder im View.
	 */
	protected void deSelectAll() {

		// Clears both the flags and the checkmarks, so the two stay in step.
		for (FieldData fieldData : this.fields) {				
			fieldData.isSelected = false;
		}	
		
		TableItem[] items = this.table.getItems();

		for (int i = 0; i < items.length; i++) {			
			items[i].setChecked(false);			
		}
		
	}

	/**
	 * Referenz Feld wird ueber den Referenzexperten ausgewaehlt
	 */
	protected void addReference() {

		try {
			// Only opens the assignment expert view in the active page; a failure to open is
			// logged.
			getWorkbenchPage().showView(AssignmentExpertView.ID_VIEW);
		} catch (PartInitException e) {
			LogManager.logError(e.getMessage(), e, this.getClass());
		}
	}

	/**
	 * Referenz Feld wird geloescht
	 */
	protected void deleteReference() {
		StatusLine.trigger();
		TableItem[] items = this.table.getSelection();
		for (int i = 0; i < items.length; i++) {
			// A "^" in the name marks a referenced field. Only such rows are removed, from the
			// preferences, the field list and the table.
			if (items[i].getText(0).indexOf("^") != -1) { //$NON-NLS-1$
				// The removed preference name is the row's column-0 text, which manageItem set
				// from the field name.
				this.removePrefAssignment(items[i].getText(0));
				this.fields.remove(items[i].getData());
				items[i].dispose();
			} else {
				StatusLine.setError(NLS.bind(Messages.FieldView_field_not_reference, items[i].getText(0)));
			}
		}
	}

	/**
	 * Ermittelt die aktuelle Workbenchpage
	 * 
	 * @return WorkbenchPage
	 */
	protected IWorkbenchPage getWorkbenchPage() {

		return getSite().getWorkbenchWindow().getActivePage();
	}

	/**
	 * Gibt die Anzahl der Felder des View zurueck .
	 * 
	 * @return int Anzahl
	 */
	public int getFieldCount() {

		int size = 0;
		if (this.fields != null) {
			size = this.fields.size();
		}

		return size;

	}

	/**
	 * Setzt die Spalten Eigenschaften nach Initiierung.
	 */
	private void postInitColumns() {
		// Runs before the columns are built: a column is hidden when its preference "FIELD"+source
		// is false; for example, source 3 reads FIELD3.
		for (int i = 0; i < this.rowDescription.length; i++) {
			this.rowDescription[i].setHidden(!Activator.getDefault().getPreferenceStore().getBoolean("FIELD" + this.rowDescription[i].source)); //$NON-NLS-1$
		}
	}

	/**
	 * Bei aenderung der Nutzereinstellungen, muessen ggf. einige Spalten
	 * angepasst werden (versteckt oder angezeigt).
	 */
	public void handleColumns() {
		// Called when a TABLE or FIELD preference changes. Only columns whose hidden state changed
		// are touched, and a column shown again gets width 150, not the width stored in the
		// preferences.
		TableColumn[] columns = this.table.getColumns();
		for (int i = 0; i < columns.length; i++) {			
			boolean hide = !Activator.getDefault().getPreferenceStore().getBoolean("FIELD" + this.rowDescription[i].source); //$NON-NLS-1$
			
			if (hide != this.rowDescription[i].isHidden()) {
				this.rowDescription[i].setHidden(hide);
				
				if (hide) {
					columns[i].setWidth(0);
					columns[i].setResizable(false);
				} else {
					columns[i].setWidth(150);
					columns[i].setResizable(true);
				}
			}

		}

	}

	/**
	 * Feld wird in die View aufgenommen.
	 * 
	 * @param name Feldname
	 */
	public void addAssignmentField(String name) {

		// A reference name must hold a '^': "a^b" splits into two parts and passes, while "ab"
		// gives one part and is rejected. A name already shown in column 0 is rejected as well.
		if(this.tableData == null) {
			StatusLine.setError(Messages.FieldView_select_table);
			return;
		}
		
		String[] tmpArray = name.split("\\^"); //$NON-NLS-1$
		if (tmpArray.length < 2) {
			StatusLine.setError(Messages.FieldView_no_valid_value);
			return;
		}
		for (int i = 0; i < this.table.getItemCount(); i++) {
			if (this.table.getItem(i).getText(0).equals(name)) {
				StatusLine.setError(NLS.bind(Messages.FieldView_field_already_exists, name));
				return;
			}
		}

		EDPSession session = null;
		try {
			
			session = this.tableData.connection.requestEDPSession();
			if (session == null) {
				StatusLine.setError(Messages.FieldView_connection_not_active);
				return;
			}
			EDPQuery query = session.createQuery();
			
			query.getFieldNames(tableData.num, name, true);
			
			// Only the first record is used. It is checked and appended, the row count grows so
			// the virtual table asks for the row, its name is stored in the preferences, and the
			// method returns.
			while (query.getNextRecord()) {
				FieldData fieldData = new FieldData(tableData, query.getField(1), query.getField(2), query.getField(3), query.getField(5), query.getField(4), query
						.getField(6), query.getField(7), query.getField(13), query.getField(12), query.getField(8), query.getField(10), query.getField(11), query.getField(9), true );
				fieldData.isSelected = true;		
				
				fields.add(fieldData);
				this.table.setItemCount(fields.size());
				this.addPrefAssignment(fieldData.name);
				return;
			}
			
		} catch (InvalidQueryException | ConnectionException e) {
			StatusLine.setError(e.getMessage());
			LogManager.logError(e.getMessage(), e, this.getClass());
		} finally {
			DBEDPUtils.releaseSession(session);
		}
	}

	/**
	 * Fuegt Referenzfelder zur Liste hinzu; diese werden persistiert.
	 * 
	 * @param name Feldname
	 */
	private void addPrefAssignment(String name) {
		// Reads, changes and writes back the stored list. A name already present is not added
		// twice, and a null result (nothing stored) starts a new list.
		List<String> assignments = this.getPrefAssignments();

		if (assignments == null) {
			assignments = new ArrayList<String>();
		}

		if (assignments.indexOf(name) != -1) {
			return;
		}
		assignments.add(name);
		this.putPrefAssignments(assignments);

	}

	/**
	 * Entfernt ein Referenzfeld aus der Persistentliste.
	 * 
	 * @param name Feldname
	 */
	private void removePrefAssignment(String name) {
		// Nothing is written when no list is stored or the name is not in it.
		List<String> assignments = this.getPrefAssignments();
		if (assignments == null) {
			return;
		}
		if (assignments.indexOf(name) == -1) {
			return;
		}
		assignments.remove(name);
		this.putPrefAssignments(assignments);

	}

	/**
	 * Liste der Referenzfelder holen.
	 * 
	 * @return Liste der Feldnamen
	 */
	private List<String> getPrefAssignments() {

		// Returns null when the connection node or the table node below it does not exist, or when
		// the stored value is empty. Otherwise it returns the stored string split at the
		// field-list separator.
		List<String> tmp = null;

		try {

			Connection connection = this.tableData.connection;
			
			if ((Activator.getQueryPreferences().nodeExists(connection.getName()) && (Activator.getQueryPreferences().node(connection.getName()).nodeExists(this.tableData.num)))) {
				String assignmentList = Activator.getQueryPreferences().node(connection.getName()).node(this.tableData.num).get(PreferencesConstants.PreferenceQueriesKeyAssignments, ""); //$NON-NLS-1$

				if (!assignmentList.equals("")) { //$NON-NLS-1$
					tmp = new ArrayList<String>();
					String[] assignmentArray = assignmentList.split(PreferencesConstants.FieldListSeparator);
					for (int i = 0; i < assignmentArray.length; i++) {
						tmp.add(assignmentArray[i]);
					}
					return tmp;
				}
			}
		} catch (BackingStoreException e) {
			LogManager.logError(e.getMessage(), e, this.getClass());
		}
		return tmp;
	}

	/**
	 * Referenz-Feldliste aktualisieren
	 * 
	 * @param assignments Liste von Feldbezeichnungen
	 */
	private void putPrefAssignments(List<String> assignments) {

		// Writes only when the node for the connection name and the node for the table number
		// below it already exist; otherwise the list is not stored.
		if (this.tableData == null) {
			return;
		}
		
		try {
			Connection connection = this.tableData.connection;			
			
			if ((Activator.getQueryPreferences().nodeExists(connection.getName()) && (Activator.getQueryPreferences().node(connection.getName()).nodeExists(this.tableData.num)))) {
				String assignmentString = ""; //$NON-NLS-1$
				// Joins the names with the separator between them and none after the last; two
				// names a and b give a, separator, b.
				for (int i = 0; i < assignments.size(); i++) {
					assignmentString += assignments.get(i) + (i < assignments.size() - 1 ? PreferencesConstants.FieldListSeparator : ""); //$NON-NLS-1$
				}

				Preferences prefs = Activator.getQueryPreferences().node(connection.getName()).node(this.tableData.num);
				prefs.put(PreferencesConstants.PreferenceQueriesKeyAssignments, assignmentString);
			}
		} catch (BackingStoreException e) {
			LogManager.logError(e.getMessage(), e, this.getClass());
		}
	}

	/**
	 * Eine Liste von Feldern wird gecheckt.
	 * 
	 * @param fields checked Feldbezeichnungen
	 */
	public void checkFields(String[] fields) {
		// A running selectFields job is still reading the table's fields, so it is waited for
		// first. Only fields whose name is in the given names are selected, and every row is
		// filled again, which sets the checkmarks.
		if (this.selectFields != null) {
			try {
				this.selectFields.join();
			} catch (InterruptedException e) {
				LogManager.logError(e.getMessage(), e, this.getClass());
			}
		}
		// After the join the list is complete, so the row count is set to cover every field before
		// the flags are set and the rows refilled.
		this.table.setItemCount(this.fields.size());
		this.deSelectAll();

		// A field is checked when its name is exactly one of the given names.
		List<String> selectedFields = new ArrayList<String>(Arrays.asList(fields));

		for (FieldData fieldData : this.fields) {
			fieldData.isSelected = selectedFields.indexOf(fieldData.name) != -1;
		}
		this.manageAllItems();
	}

	/**
	 * Listener der auf die Praeferenzaenderung reagiert.
	 * PropertyEvent
	 */
	IPropertyChangeListener preferenceListener = new IPropertyChangeListener() {                
        public void propertyChange(PropertyChangeEvent event) {
            // Column-visibility keys start with TABLE or FIELD; any other key is compared against
            // the nine color-component keys.
            if (event.getProperty().startsWith("TABLE") || event.getProperty().startsWith("FIELD")) { //$NON-NLS-1$ //$NON-NLS-2$
            	FieldView.this.handleColumns();
            }
            else if (event.getProperty().equals(PreferencesConstants.PreferenceID_HeaderFieldColor_r) || event.getProperty().equals(PreferencesConstants.PreferenceID_HeaderFieldColor_g) || event.getProperty().equals(PreferencesConstants.PreferenceID_HeaderFieldColor_b) || event.getProperty().equals(PreferencesConstants.PreferenceID_TableFieldColor_r) || event.getProperty().equals(PreferencesConstants.PreferenceID_TableFieldColor_g) || event.getProperty().equals(PreferencesConstants.PreferenceID_TableFieldColor_b) || event.getProperty().equals(PreferencesConstants.PreferenceID_HighlightColumnColor_r) || event.getProperty().equals(PreferencesConstants.PreferenceID_HighlightColumnColor_g) || event.getProperty().equals(PreferencesConstants.PreferenceID_HighlightColumnColor_b))  {
            	ColorManager.manageColors();
            	initColors();            	
            	// clearAll drops the row contents, so SWT asks for each visible row again and
            	// manageItem paints it with the new colors.
            	FieldView.this.table.clearAll();
            }
            
        }
    };

	/**
	 * Farben der Hintergruende werden gesetzt.
	 */
	protected void initColors() {

		// Each old color is disposed before its field is replaced by the one from ColorManager.
		if (this.headerFieldColor != null) {
			this.headerFieldColor.dispose();
		}
		this.headerFieldColor = ColorManager.getHeaderColor(this.display); 

		if (this.tableFieldColor != null) {
			this.tableFieldColor.dispose();
		}
		this.tableFieldColor = ColorManager.getTableColor(this.display); 
	}

	/**
	 * display wird geliefert.
	 * 
	 * @return display.
	 */
	protected Display getDisplay() {

		return getSite().getShell().getDisplay();
	}

	/**
	 * Initialisiert die View zum Selektierten Typ 
	 * Aus preferences werden on Felder, Schluessel und Ignoire-Felder geholt
	 */
	protected void preSelectAction(TableData tableData) {

		// Every list is replaced, so names from the previous table never carry over. All four name
		// lists stay empty when no node exists for the connection and table number.
		ignoreVector = new ArrayList<FieldData>();
		keyVector = new ArrayList<FieldData>();
		fv = new ArrayList<String>();
		kv = new ArrayList<String>();
		iv = new ArrayList<String>();
		assignments = new ArrayList<String>();

		// Selektierte Felder aus preferences holen
		try {

			Connection connection = tableData.connection;
			
			if ((Activator.getQueryPreferences().nodeExists(connection.getName()) && (Activator.getQueryPreferences().node(connection.getName()).nodeExists(tableData.num)))) {
				String keyList = Activator.getQueryPreferences().node(connection.getName()).node(tableData.num).get(PreferencesConstants.PreferenceDiffKeyFieldNames, ""); //$NON-NLS-1$
				String[] keyArray = keyList.split(PreferencesConstants.FieldListSeparator);
				for (int i = 0; i < keyArray.length; i++) {
					this.kv.add(keyArray[i]);
				}

				String ignoreList = Activator.getQueryPreferences().node(connection.getName()).node(tableData.num).get(PreferencesConstants.PreferenceDiffIgnoreFieldNames, ""); //$NON-NLS-1$
				String[] ignoreArray = ignoreList.split(PreferencesConstants.FieldListSeparator);
				for (int i = 0; i < ignoreArray.length; i++) {
					this.iv.add(ignoreArray[i]);
				}

				// Checked field names fall back to a default list when none are stored for the
				// table.
				String fieldList = Activator.getQueryPreferences().node(connection.getName()).node(tableData.num).get(PreferencesConstants.PreferenceQueriesKeyFieldNames, PreferencesConstants.PreferenceQueriesFieldList);
				String[] fieldArray = fieldList.split(PreferencesConstants.FieldListSeparator);
				for (int i = 0; i < fieldArray.length; i++) {
					this.fv.add(fieldArray[i]);
				}

				String assignmentList = Activator.getQueryPreferences().node(connection.getName()).node(tableData.num).get(PreferencesConstants.PreferenceQueriesKeyAssignments, ""); //$NON-NLS-1$

				// An empty stored value adds no reference names.
				if (!assignmentList.equals("")) { //$NON-NLS-1$
					String[] assignmentArray = assignmentList.split(PreferencesConstants.FieldListSeparator);
					for (int i = 0; i < assignmentArray.length; i++) {
						this.assignments.add(assignmentArray[i]);
					}
				}
			}
		} catch (BackingStoreException e) {
			LogManager.logError(e.getMessage(), e, this.getClass());
		}
	}

	/**
	 * Selektion wird durchgefuehrt
	 * <p>
	 * Bei einem mehrmaligen Selektieren, dh. es ist schon eine selectFields-Job
	 * aktiv, wird dieser zuerst canceled
	 */
	public void select() {
		// cancel() returns false when the job is already running; the view then waits for it to
		// end, so it cannot keep adding to the list after the list is cleared.
		if (this.selectFields != null) {
			if (!this.selectFields.cancel()) {
				try {
					this.selectFields.join();
				} catch (InterruptedException e) {
					LogManager.logError(e.getMessage(), e, this.getClass());
				}
			}
		}
		this.fields.clear();
		this.table.setItemCount(this.fields.size());
		this.table.clearAll();
		this.table.setSortDirection(SWT.NULL);
		// preSelectAction must run before the job is scheduled, because the job reads fv, iv, kv
		// and assignments.
		this.preSelectAction(this.tableData);
		this.setPartName(NLS.bind(Messages.FieldView_field, this.tableData.name));

		this.selectFields = new SelectFields(NLS.bind(Messages.FieldView_selected_fields, this.tableData.name));

		this.selectFields.schedule();

	}

	/**
	 * Versteckt diesen View.
	 */
	public void hide() {

		getPage().hideView(this);
	}

	/**
	 * Liefert die Liste der Ignorefelder zurueck.
	 * 
	 * @return Liste mit Feldern.
	 */
	public List<FieldData> getIgnoreList() {

		// null until the first select, then filled by the job while it reads the fields.
		return this.ignoreVector;
	}

	/**
	 * Liefert die Liste der Schlüsselfelder zurueck.
	 * 
	 * @return Liste mit Feldern.
	 */
	public List<FieldData> getKeyList() {

		// null until the first select, then filled by the job while it reads the fields.
		return this.keyVector;
	}

	/**
	 * Liefert die derzeitige Tabelle bzw. deren Daten zurueck.
	 * 
	 * @return Tabellendaten.
	 */
	public TableData getTableData() {
		return this.tableData;

	}

	/**
	 * Liefert die Kopffelder-Hintergrundfarbe
	 * 
	 * @return Kopffelder-Hintergrundfarbe
	 */

	public Color getHeaderFieldColor() {
		return this.headerFieldColor;
	}

	/**
	 * Liefert die Tabellenfelder-Hintergrundfarbe
	 * 
	 * @return Tabellenfelder-Hintergrundfarbe
	 */
	public Color getTableFieldColor() {
		return this.tableFieldColor;
	}

	/**
	 * Markiert ein bestimmtes Feld
	 * @param fieldData FieldData
	 */
	public void showField(FieldData fieldData) {
		// Compares by identity, so the exact FieldData from this view's list must be passed; the
		// first match is selected and scrolled into view.
		if (this.fields == null) {
			return;
		}
		
		for (int i = 0; i < this.fields.size(); i++) {
			if (this.fields.get(i) == fieldData) {
				this.table.select(i);
				this.table.showSelection();
				break;		
			}
		}	
	}

}
