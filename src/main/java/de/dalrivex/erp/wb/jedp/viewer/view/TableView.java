/*
 * Lists the tables that an EDP session on the default connection reports, in a virtual SWT table.
 * select() requests a session, stops any running load, empties the shared list and schedules a
 * SelectTables job; the job fills the list from the table-name query and then sets the item count
 * on the UI thread. Each SetData event then fills one row through manageItem, which maps coded
 * fields to text. Column visibility follows boolean preferences named TABLE plus the field number
 * and is reapplied when such a preference changes. The part registers with StatusLine and
 * ViewManager while open, and typing a character jumps to the next matching table name.
 */
package de.dalrivex.erp.wb.jedp.viewer.view;

import de.dalrivex.ceks.jedp.ConnectionLostException;
import de.dalrivex.ceks.jedp.EDPQuery;
import de.dalrivex.ceks.jedp.EDPSession;
import de.dalrivex.erp.wb.jedp.viewer.Activator;
import de.dalrivex.erp.wb.jedp.viewer.IconsAndFonts;
import de.dalrivex.erp.wb.jedp.viewer.StatusLine;
import de.dalrivex.erp.wb.jedp.viewer.internal.IColumnListener;
import de.dalrivex.erp.wb.jedp.viewer.internal.LogManager;
import de.dalrivex.erp.wb.jedp.viewer.internal.TableColumnListener;
import de.dalrivex.erp.wb.jedp.viewer.internal.i18n.Messages;
import de.dalrivex.erp.wb.jedp.viewer.utils.DBEDPUtils;
import de.dalrivex.erp.wb.jedp.viewer.utils.RowDescription;
import de.dalrivex.erp.wb.jedp.viewer.utils.TableData;
import de.dalrivex.tools.connector.edp.core.Connection;
import de.dalrivex.tools.connector.edp.exceptions.ConnectionException;
import de.dalrivex.tools.connector.edp.util.ConnectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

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
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.eclipse.ui.part.ViewPart;

public class TableView extends ViewPart implements IColumnListener {

	/**
	 * Compared with the site id in createPartControl to set isPrimaryView, and stored on the table
	 * and on every column under the view-name key.
	 */
	public static final String ID_VIEW = "de.dalrivex.erp.wb.jedp.viewer.view.TableView";

	/**
	 * Prefixes of preference names. A property starting with either one makes the preference
	 * listener reapply column visibility, but visibility itself is read only from TABLE keys, such
	 * as TABLE7 for field 7.
	 */
	private static final String FIELD = "FIELD";
	private static final String TABLE = "TABLE";

	private static final String CONTEXT_HELP_ID = "de.dalrivex.erp.wb.jedp.viewer.TableView";

	/**
	 * Posted to the UI thread when a load starts, so views showing details of the old selection
	 * are emptied before the new list arrives; only the primary view also clears the assignment
	 * view.
	 */
	protected class UpdateViews implements Runnable {
		
		@Override
		public void run() {
			// inhalte neu setzen
			FieldView fieldView = (FieldView) ViewManager
					.getView(FieldView.ID_VIEW);
			if (fieldView != null) {
				fieldView.removeItems();
			}

			if (isPrimaryView) {

				AssignmentView assignmentView = (AssignmentView) ViewManager
						.getView(AssignmentView.ID_VIEW);
				if (assignmentView != null) {
					assignmentView.clear();
				}
			}
		}
	}


	/**
	 * Background job that reads the table list of one session into tables; select() cancels or
	 * waits for the previous instance before scheduling a new one.
	 */
	private class SelectTables extends Job {

		private EDPSession session;

		public SelectTables(final String name, EDPSession session) {
			super(name);
			this.session = session;

		}

		public IStatus run(final IProgressMonitor monitor) {

			// The job runs off the UI thread, so the view reset is posted with asyncExec rather
			// than called directly.
			Shell shell = getSite().getShell();
			shell.getDisplay().asyncExec(new UpdateViews());

			Display display = Display.getDefault();

			// A missing session or query ends the job with CANCEL before anything is read, so the
			// list stays as select() left it: empty.
			if (this.session == null) {
				return new Status(IStatus.CANCEL, Activator.getPluginId(),
						IStatus.CANCEL, Messages.defaults_44, null);
			}
			EDPQuery query = session.createQuery();

			if (query == null) {
				return new Status(IStatus.CANCEL, Activator.getPluginId(),
						IStatus.CANCEL, Messages.defaults_44, null);
			}

			// Sets the virtual table's row count to the list size on the UI thread; the dispose
			// check covers a view closed while the job ran.
			Runnable r = new Runnable() {
				
				@Override
				public void run() {
					if (table.isDisposed())
						return;
					table.setItemCount(tables.size());
				}
			};
			
			// Records are appended to the synchronized list from this job thread while SetData
			// handlers read it on the UI thread.
			try {
				query.getTableNames();

				// while loop zieht einen query durch und setzt that in die
				// tables liste
				while (query.getNextRecord() && monitor.isCanceled() == false) {
					// Each record becomes one TableData bound to the default connection;
					// manageItem later reads its values back by query field number through
					// get(source). The loop also stops when select() cancels the job, leaving a
					// partial list that select() clears next.
					TableData table = new TableData(query.getField(1), // Dateinr.Feld1
							query.getField(2), // Dateiname
							query.getField(3), // Bezeichnung
							query.getField(5), // Dateityp
							query.getField(7), // Anzahl
							query.getField(10), // Datenbank
							query.getField(11), // Tabellenflag
							query.getField(12), // Alive
							query.getField(6), // Letzter Datensatz
							query.getField(9), // Letzte Aenderung
							query.getField(8), // Letztes Loeschen
							query.getField(4), // Sprache
							ConnectionUtils.getDefaultConnection());

					// Hinzufuegen zur Liste
					tables.add(table);
				}
				// Until this runs the item count stays 0, so rows appear only after the whole list
				// has been read.
				display.asyncExec(r);
			} catch (Exception e) {
				// A failure while reading is logged and shown in the status line, but the job
				// still ends with an OK status after the finally block, and rows read before the
				// failure stay in the list.
				LogManager.logError(e.getMessage(), e, this.getClass());
				StatusLine.setError(e.getLocalizedMessage());
			} finally {
				try {
					// Runs on success and on error, and the session is released after it. On
					// ConnectionLostException the job returns CANCEL from here, and the item-count
					// update and status trigger below are skipped.
					query.breakQuery();
				} catch (ConnectionLostException e) {
					return new Status(IStatus.CANCEL, Activator.getPluginId(),
							IStatus.CANCEL, "blablabla", null);
				} finally {
					// Runs even when breakQuery throws, because this inner finally executes before
					// the CANCEL return takes effect.
					DBEDPUtils.releaseSession(session);
				}
				display.asyncExec(r);
				// Asks the status line to update once loading ends, as the SetData handler does
				// for each filled row.
				StatusLine.trigger();
			}

			return new Status(IStatus.OK, Activator.getPluginId(), IStatus.OK,
					Messages.TableView_31, null);
		}
	}

	/**
	 * One event can change several columns, because handleColumns compares every column with its
	 * TABLE preference.
	 */
	IPropertyChangeListener preferenceListener = new IPropertyChangeListener() {

		public void propertyChange(PropertyChangeEvent event) {
			if (event.getProperty().startsWith(TABLE)
					|| event.getProperty().startsWith(FIELD)) {
				handleColumns();
			}
		}
	};

	/**
	 * Beschreibung der Spalten und Spaltennamen
	 */
	RowDescription[] rowDescription = {
			new RowDescription(Messages.TableView_2, 1, SWT.LEFT),
			new RowDescription(Messages.TableView_3, 2, SWT.LEFT),
			new RowDescription(Messages.TableView_4, 3, SWT.LEFT),
			new RowDescription(Messages.TableView_5, 5, SWT.LEFT),
			new RowDescription(Messages.TableView_6, 7, SWT.LEFT),
			new RowDescription(Messages.TableView_7, 10, SWT.LEFT),
			new RowDescription(Messages.TableView_8, 11, SWT.CENTER),
			new RowDescription(Messages.TableView_9, 12, SWT.CENTER),
			new RowDescription(Messages.TableView_45, 6, SWT.CENTER),
			new RowDescription(Messages.TableView_46, 9, SWT.CENTER),
			new RowDescription(Messages.TableView_47, 8, SWT.CENTER),
			new RowDescription(Messages.TableView_48, 4, SWT.CENTER), };

	/**
	 * Map zum Umwandeln des Tabellenflags in Text
	 */
	HashMap<String, String> tableflagColumn = new HashMap<String, String>();

	/**
	 * Map zum Umwandeln er Alive Bedeutung in Text
	 */
	HashMap<String, String> aliveflagColumn = new HashMap<String, String>();

	/**
	 * Map zum Umwandeln der Datenfelder Freigegebene/gesperrte Datenfelder in
	 * Text
	 */
	HashMap<String, String> typeColumn = new HashMap<String, String>();

	/**
	 * Die Tabelle
	 */
	protected Table table = null;

	/**
	 * Der Tabellenviewer
	 */
	private TableViewer tableViewer = null;

	/**
	 * Refresh Action
	 */
	private Action tableRefreshAction = null;

	private String previouslySelectedDatabase = "";

	/**
	 * ist dies der primäre view (View-ID entspricht ID_VIEW)
	 */
	protected boolean isPrimaryView = true;

	/**
	 * Aktualisiere die Liste
	 */
	protected SelectTables selectTables = null;

	/**
	 * Display setzen
	 */
	protected Display display = null;

	/**
	 * Aktive Session
	 */
	protected EDPSession session = null;

	/**
	 * Hält alle Elemente der Tabelle
	 */
	protected List<TableData> tables = Collections.synchronizedList(new ArrayList<TableData>());

	/**
	 * Liste aller Einstellungs-Actions jeder Verbindung
	 */
	protected ArrayList<Action> connectionActions = new ArrayList<Action>();

	/**
	 * Maps the codes of query fields 4, 11 and 12 to display text. A code not listed here is shown
	 * as it is.
	 */
	private void init() {
		// Keys are compared as exact strings, so a code such as "01" matches none of them.
		this.tableflagColumn.put("0", Messages.no);
		this.tableflagColumn.put("1", Messages.yes);

		this.typeColumn.put("1", Messages.TableView_54);
		this.typeColumn.put("2", Messages.TableView_56);
		this.typeColumn.put("3", Messages.TableView_58);

		this.aliveflagColumn.put("1", Messages.TableView_62);
		this.aliveflagColumn.put("2", Messages.TableView_64);
		this.aliveflagColumn.put("3", Messages.TableView_66);
		this.aliveflagColumn.put("9", Messages.TableView_68);
	}

	@Override
	public void dispose() {
		// Releases the session of the last select(). The preference listener and the selection
		// provider are removed so that a closed view no longer reacts to preference changes or
		// supplies selections.
		DBEDPUtils.releaseSession(session);
		// entferne Preference-Listener
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		if (store != null) {
			Activator.getDefault().getPreferenceStore()
					.removePropertyChangeListener(this.preferenceListener);
		}

		// Auswahlmechanismus zuruecknehmen
		if (getSite() != null) {
			getSite().setSelectionProvider(null);
		}
		// Removing the part from ViewManager keeps lookups by view id, such as those in
		// UpdateViews, from returning this disposed part.
		StatusLine.removeView(this);
		ViewManager.removeView(this);
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(final Composite parent) {
		// The code maps must be filled before any SetData event can reach manageItem.
		init();

		// A view opened under another id runs the same code but leaves the assignment view alone
		// when a load starts.
		isPrimaryView = getViewSite().getId().equals(ID_VIEW);

		Activator.getDefault().getPreferenceStore()
				.addPropertyChangeListener(this.preferenceListener);

		// VIRTUAL creates rows empty and fills them on demand through the SetData listener below;
		// SINGLE allows one selected row, which matches the getters that read only items[0].
		this.table = new Table(parent, SWT.VIRTUAL | SWT.FULL_SELECTION
				| SWT.BORDER | SWT.SINGLE);

		// Actions must exist before createToolbar adds the refresh action to the toolbar.
		createActions();
		createToolbar();

		// Hidden flags must be read from the preferences before the column loop below uses them
		// for the initial widths.
		postInitColumns();

		this.display = getSite().getShell().getDisplay();

		// Tabellendaten uebernehmen
		this.table.setLinesVisible(true);
		this.table.setHeaderVisible(true);

		// Stores the list object itself under this key, so a later reader sees its current
		// contents and not a snapshot.
		this.table.setData(SORTABLES, tables);

		this.tableViewer = new TableViewer(this.table);

		// Auswahlmechanismus setzen
		getSite().setSelectionProvider(this.tableViewer);

		// Definiere TableColumnListener
		TableColumnListener columnListener = new TableColumnListener(
				this.table, Activator.getPreferences());
		this.table.setData(KEY_VIEWNAME, ID_VIEW);

		// Searches the list, not the widget, for the next table name starting with the typed
		// character, beginning after the selected row and wrapping to the top. Example with 5
		// tables and row 2 selected: index is 3, rows 3 and 4 are checked, at row 4 i is reset so
		// rows 0 and 1 follow, and reaching row 2 (index - 1) ends the search, so the selected row
		// itself never matches.
		this.table.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {

				int index = 0;
				TableItem[] items = table.getSelection();

				if (items.length != 0) {
					index = table.indexOf(items[0]) + 1;
				}
				// the last item is selected: search from the start
				if (index >= tables.size()) {
					// With the last row selected, or none selected, the search starts at 0; since
					// index is 0 no wrap happens and the search ends at the last row.
					index = 0;
				}

				for (int i = index; i < tables.size(); i++) {
					if (i != index - 1) {
						// startsWith makes the match case-sensitive.
						if (tables.get(i).name.startsWith(Character
								.toString(e.character))) {
							table.select(i);
							table.showSelection();
							break;
						} else if (i == (tables.size() - 1) && index > 0) {
							// Set to -1 so that the loop increment continues at row 0.
							i = -1;
						}
					} else
						break;
				}

			}
		});

		// Fired by the virtual table for each row that needs data; the size check skips an index
		// that the list no longer holds.
		this.table.addListener(SWT.SetData, new Listener() {
			@Override
			public void handleEvent(Event e) {
				TableItem item = (TableItem) e.item;
				int index = e.index;
				if (tables.size() > index) {
					manageItem(item, tables.get(index));
					StatusLine.trigger();
				}
			}
		});

		TableColumn[] column = new TableColumn[rowDescription.length];

		// Width preferences live under this node, with one int per column keyed by the column's
		// display name and 150 as the default.
		final String node1 = "settings/views/" + ID_VIEW;

		for (int i = 0; i < rowDescription.length; i++) {
			column[i] = new TableColumn(this.table, rowDescription[i].style);
			column[i].setText(rowDescription[i].name);

			// A hidden column keeps its position and index but is shrunk to width 0 and locked, so
			// the user cannot drag it open.
			if (rowDescription[i].isHidden()) {
				column[i].setWidth(0);
				column[i].setResizable(false);
			} else {
				int width = Activator.getPreferences().node(node1)
						.getInt(rowDescription[i].name, 150);
				column[i].setWidth(width);
				column[i].setResizable(true);
			}

			column[i].setData(KEY_VIEWNAME, ID_VIEW);
			column[i].setData(KEY_COLUMN, rowDescription[i].name);
			// Stores the query field number, e.g. 7 for the column built from rowDescription[4].
			column[i].setData(ROWINDEX, rowDescription[i].source);

			// The single TableColumnListener created above with the table and the plug-in
			// preferences receives selection and resize events from every column.
			column[i].addListener(SWT.Selection, columnListener);
			column[i].addListener(SWT.Resize, columnListener);
			// Users may reorder columns, but item text indexes and getColumns() keep creation
			// order, which is the rowDescription order.
			column[i].setMoveable(true);

		}

		StatusLine.addView(this);
		ViewManager.addView(this);

		hookContextMenu();

		createMenu();

		IWorkbenchHelpSystem helpSystem = getSite().getWorkbenchWindow()
				.getWorkbench().getHelpSystem();
		helpSystem.setHelp(this.table, CONTEXT_HELP_ID);

		// The first load starts as soon as the part is built.
		select();
	}

	@Override
	public void setFocus() {

	}

	/**
	 * Menueaufbau fuer die Verbindungsliste
	 */
	private void createMenu() {
		IActionBars bars = getViewSite().getActionBars();
		IMenuManager menuManager = bars.getMenuManager();
		// The menu is rebuilt from connectionActions on every opening, so actions added to that
		// list later show up without re-registering.
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {

				manager.add(new Separator());
				for (Action action : connectionActions) {
					manager.add(action);
				}

			}
		});
	}

	/**
	 * Kontextmenu der Tabelle
	 */
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager();
		// Each opening refills the context menu with the refresh action and an additions group.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});

		Menu menu = menuMgr.createContextMenu(this.table);
		this.table.setMenu(menu);

	}

	protected void fillContextMenu(IMenuManager manager) {
		manager.add(this.tableRefreshAction);

		// Other plug-ins can contribute their actions here
		manager.add(new Separator("additions"));
	}

	/**
	 * Definiere eine Toolbar
	 */
	private void createToolbar() {
		IActionBars bars = getViewSite().getActionBars();
		IToolBarManager manager = bars.getToolBarManager();
		manager.add(this.tableRefreshAction);
	}

	/**
	 * Definiere die Aktionen
	 */
	public void createActions() {
		// Action Aktualisieren
		this.tableRefreshAction = new Action(Messages.TableView_22,
				IconsAndFonts.getImageDescriptor(IconsAndFonts.IMG_REFRESH_DATA)) {
			public void run() {
				select();
			}
		};
		this.tableRefreshAction.setToolTipText(Messages.TableView_22);
	}

	/**
	 * Fuellt die Zeile asynchron mit den Werten der Tabelle
	 */
	protected void manageItem(final TableItem item, final TableData tabelle) {

		// Texts are always set through asyncExec, so a row stays blank until the posted runnable
		// runs; the dispose check covers an item that is cleared or closed in between.
		Display display = getViewSite().getShell().getDisplay();
		Runnable r = new Runnable() {
			@Override
			public void run() {
				if (item.isDisposed() == true)
					return;
				for (int i = 0; i < rowDescription.length; i++) {
					String text = "";
					// Column i gets the text of rowDescription[i]. For fields 4, 11 and 12 the
					// code goes through its map, e.g. alive code "9" shows TableView_68 while "5"
					// shows "5".
					String code = tabelle.get(rowDescription[i].source);
					switch (rowDescription[i].source) {
					case 4:
						text = typeColumn.getOrDefault(code, code);
						break;
					case 11:
						text = tableflagColumn.getOrDefault(code, code);
						break;
					case 12:
						text = aliveflagColumn.getOrDefault(code, code);
						break;
					default:
						text = tabelle.get(rowDescription[i].source);
						break;
					}
					item.setText(i, text);
				}
				// The TableData is attached only after the texts are set, so getTableData and
				// getSelectedTable return null for a row that is not yet filled.
				item.setData(tabelle);
			}
		};
		display.asyncExec(r);
	}

	protected Shell getShell() {
		return getSite().getShell();
	}

	public TableItem[] getItems() {
		final TableItem[] items = this.table.getItems();
		return items;
	}

	protected IWorkbenchPage getPage() {
		return getSite().getPage();
	}

	public void select() {

		// Without a default connection nothing is cleared, so the previous list stays visible next
		// to the error.
		Connection con = ConnectionUtils.getDefaultConnection();
		if (con == null) {
			StatusLine.setError(Messages.TableView_71);
			return;
		}

		try {
			// A ConnectionException is only logged and leaves no session; the null check below
			// reports a missing session.
			this.session = con.requestEDPSession();
		} catch (ConnectionException e) {
			LogManager.logError(e.getMessage(), e, this.getClass());
			this.session = null;
		}

		// Evtl. hat der Anwender zwischendurch view geschlossen
		if (this.table.isDisposed() == true) {
			return;
		}

		if (this.session == null) {
			StatusLine.setError(Messages.TableView_71);
			return;
		}

		// Wenn die Tabelle noch gerade besetzt wird, abbrechen
		if (this.selectTables != null) {
			// Job.cancel returns false for a job that is already running. join then waits until
			// its loop sees the cancel flag and its finally block has finished, so the old job
			// cannot append to tables after the clear below.
			boolean canceled = this.selectTables.cancel();
			if (canceled == false) {
				try {
					this.selectTables.join();
				} catch (InterruptedException e) {
					LogManager.logError(e.getMessage(), e, this.getClass());
				}

			}
		}

		// Clearing the list and the widget together, then setting the count to 0, leaves the table
		// empty until the new job posts its count.
		this.tables.clear();

		// Tabelle freiraeumen
		this.table.clearAll();
		this.table.setItemCount(tables.size());
		// Resets the sort indicator, since the new rows arrive in query order.
		this.table.setSortDirection(SWT.NONE);
		String connectName = "";

		// The connection name appears both in the part title through TableView_40 and in the job
		// name.
		connectName = " (" + con.getName() + ")";

		this.setPartName(NLS.bind(Messages.TableView_40, connectName));

		// Erzeugt einen neuen Job zum Laden der Tabellen
		this.selectTables = new SelectTables(Messages.TableView_1 + " ("
				+ con.getName() + ") ...", this.session);

		// The job sets the item count when done; until then the table shows no rows. It releases
		// the session when it has read the tables.
		this.selectTables.schedule();
	}

	/**
	 * Übergibt das ausgewählte Element (derzeit nur das erste)
	 * 
	 * @return
	 */
	public TableData getTableData() {
		// Returns the TableData of the first selected row, or null when no row is selected or the
		// selected row is not yet filled.
		TableItem[] items = this.table.getSelection();
		if (items == null || items.length == 0) {
			return null;
		}

		return (TableData) items[0].getData();
	}

	protected Table getTable() {
		return table;
	}

	/**
	 * Liefert die Anzahl der Eintraege der Tabelle
	 * 
	 * @return
	 */
	public int getTableCount() {
		// Counts widget rows, which match the list size only after the job's item-count update has
		// run.
		if (this.table.isDisposed() == false)
			return this.table.getItemCount();
		return 0;
	}

	public String getPreviouslySelectedDatabase() {
		return this.previouslySelectedDatabase;
	}

	protected void setPreviouslySelectedDatabase(
			String previouslySelectedDatabase) {
		this.previouslySelectedDatabase = previouslySelectedDatabase;
	}

	/**
	 * Sets each description's hidden flag from the preference TABLE plus its field number; a
	 * boolean preference with no value and no default reads as false, so its column starts hidden.
	 */
	private void postInitColumns() {
		for (int i = 0; i < rowDescription.length; i++) {
			int source = rowDescription[i].source;
			// ist hidden = salopp gesagt: das preference item ist false
			boolean hidden = !Activator.getDefault().getPreferenceStore()
					.getBoolean(TABLE + source);
			rowDescription[i].setHidden(hidden);
		}
	}

	/**
	 * Only columns whose preference differs from their stored hidden flag are changed. A column
	 * that is shown again gets width 150, not the width saved under its name. Column i pairs with
	 * rowDescription[i] because getColumns keeps creation order.
	 */
	public void handleColumns() {

		TableColumn[] column = this.table.getColumns();

		for (int i = 0; i < column.length; i++) {
			boolean hidden = !Activator.getDefault().getPreferenceStore()
					.getBoolean(TABLE + rowDescription[i].source);
			if (hidden == rowDescription[i].isHidden()) {
				continue;
			}

			rowDescription[i].setHidden(hidden);
			if (hidden == true) {
				column[i].setWidth(0);
				column[i].setResizable(false);
			} else {
				column[i].setWidth(150);
				column[i].setResizable(true);
			}
		}
	}

	/**
	 * Compares against column 2 (query field 3) and selects the first equal row. Passing the
	 * widget selection back through the viewer with reveal set makes the viewer notify its
	 * selection listeners and scroll to that row.
	 */
	public void setSelection(String databaseID) {
		TableItem[] items = this.table.getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].getText(2).equals(databaseID)) {
				this.table.setSelection(i);
				ISelection selection = this.tableViewer.getSelection();
				this.tableViewer.setSelection(selection, true);
				break;
			}
		}

	}

	protected String getViewId() {
		return this.getViewSite().getId();
	}

	/**
	 * Closes this part through its workbench page, which leads to dispose.
	 */
	public void hide() {
		IWorkbenchPage page = this.getPage();
		page.hideView(this);
	}

	/**
	 * The session from the last select(), or null; the load job releases it once it has read the
	 * tables.
	 */
	public EDPSession getActiveSession() {
		return this.session;
	}

	/**
	 * Same result as getTableData for any selection.
	 */
	public TableData getSelectedTable() {
		TableItem[] sel = this.table.getSelection();
		if (sel.length == 0)
			return null;

		return (TableData) sel[0].getData();
	}
}
