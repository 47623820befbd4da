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
import de.dalrivex.erp.wb.jedp.viewer.utils.OptimizeColumnWidthsAction;
import de.dalrivex.erp.wb.jedp.viewer.utils.RowDescription;
import de.dalrivex.tools.connector.edp.exceptions.ConnectionException;
import de.dalrivex.tools.connector.edp.util.ConnectionUtils;
import de.dalrivex.tools.edp.api.EDPUtils;

import java.util.ArrayList;
import java.util.Collections;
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
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

/**
 * The <code>EnumerationSummaryView</code> displays a summary of all (or a
 * selection of) enumerations of the connected system called by the standard
 * method. <br>
 * This view is linked to the EnumerationDetailView. If the user selects
 * one enumeration, the detail view is shown to display the details
 * of the selected enumeration.
 * 
 * 
 */
public class EnumerationSummaryView extends ViewPart implements IColumnListener {

	/** The view's id. */
	public static final String ID_VIEW = "de.dalrivex.erp.wb.jedp.viewer.view.EnumerationSummaryView";

	/**
	 * A job for reading enumerations of the connected system.
	 * 
	 */
	protected class ReadEnumerations extends Job {

		private EDPSession session;

		public ReadEnumerations(EDPSession session) {
			super(ConnectionUtils.getDefaultConnection().getName());
			this.session = session;
		}

		@Override
		public IStatus run(IProgressMonitor monitor) {

			Display display = getDisplay();
			try {
				// This replaces the session given to the constructor with a newly requested one.
				// If the request throws, the constructor's value stays and is checked below.
				session = ConnectionUtils.getDefaultConnection().requestEDPSession();
			} catch (ConnectionException e1) {
				e1.printStackTrace();
			}
			if (session == null) {
				return new Status(IStatus.CANCEL, Activator.getPluginId(), IStatus.CANCEL,
						Messages.defaults_44, null);
			}

			final EDPQuery query = session.createQuery();
			Runnable runnable = new Runnable() {

				@Override
				public void run() {

					// The runnable runs later on the UI thread, and the view may have been closed
					// by then.
					if (table.isDisposed())
						return;

					// In a virtual table, raising the item count makes SWT request the new visible
					// rows through the SetData listener.
					table.setItemCount(enumerations.size());
				}
			};

			try {
				// Clearing first makes a refresh replace the previous result instead of appending
				// to it.
				enumerations.clear();
				query.getEnumerations();

				// Field 3 is read as a boolean flag via EDPUtils.isTrue. The loop ends early when
				// the job is cancelled.
				while (query.getNextRecord() && !monitor.isCanceled()) {
					EnumerationData enumerationData = new EnumerationData(query.getField(1), query.getField(2),
							query.getField(4), EDPUtils.isTrue(query.getField(3)));
					enumerations.add(enumerationData);

					// update the table's item count for each record read
					display.asyncExec(runnable);
				}

			} catch (Exception e) {
				LogManager.logError(e.getMessage(), e, getClass());
				StatusLine.setError(e.getLocalizedMessage());
			} finally {
				// breakQuery runs on both the success and the error path, and the session is released
				// after it. If it reports a lost connection, the job returns CANCEL here and skips the
				// final table update below.
				try{
					query.breakQuery();
				}catch(ConnectionLostException e){
					return new Status(IStatus.CANCEL, Activator.getPluginId(), IStatus.CANCEL,
							e.getMessage(), null);
				} finally {
					DBEDPUtils.releaseSession(session);
				}
				// This final count update also runs when no record was read or reading failed, so
				// the table always ends up matching the list size.
				display.asyncExec(runnable);
				StatusLine.trigger();
			}

			// Also reached after an exception caught above; such errors surface only through the
			// log and the status line.
			return new Status(IStatus.OK, Activator.getPluginId(), IStatus.OK,
					Messages.EnumerationSummaryView_27, null);
		}
	}

	/** This array contains the information of the table's columns. */
	private RowDescription[] rowDescription = new RowDescription[] {
			new RowDescription(Messages.EnumerationSummaryView_2, 1, SWT.LEFT),
			new RowDescription(Messages.EnumerationSummaryView_3, 2, SWT.LEFT),
			new RowDescription(Messages.EnumerationSummaryView_4, 3, SWT.LEFT),
			new RowDescription(Messages.EnumerationSummaryView_5, 4, SWT.LEFT) };

	// view fields
	/** The table. */
	protected Table table = null;

	/** The table viewer. */
	private TableViewer tableViewer = null;

	/** The optimizeColumnWidthsAction. */
	private Action optimizeColumnWidthsAction = null;

	/** The tableRefreshAction. */
	private Action tableRefreshAction = null;

	/** The {@link Job} for reading the enumerations from the database. */
	protected ReadEnumerations readEnumerations = null;

	// other fields
	/**
	 * This columnlistener is responsible for optimization of table columns.
	 */
	protected TableColumnListener columnListener = null;

	/**
	 * ArrayList of actions that indicated selected connections.
	 */
	protected ArrayList<Action> connectionActions = new ArrayList<Action>();

	/**
	 * different members:
	 * <ul>
	 * <li><i>session:</i> Session for communication with the database.</li>
	 * <li><i>enumerations:</i> The enumerations read from the server.</li>
	 * </ul>
	 */
	protected EDPSession session = null;
	/**
	 * The job thread writes this list, while SetData, type-to-find and the "sortables" table data
	 * read it.
	 */
	protected List<EnumerationData> enumerations = Collections.synchronizedList(new ArrayList<EnumerationData>());

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#dispose()
	 */
	@Override
	public void dispose() {
		// Unregistering the selection provider and the view registries mirrors the registration
		// done in createPartControl.
		getSite().setSelectionProvider(null);
		StatusLine.removeView(this);
		ViewManager.removeView(this);
		super.dispose();
	}

	@Override
	public void setFocus() {
	}

	/**
	 * Creates the contents of this view.
	 */
	@Override
	public void createPartControl(Composite parent) {
		// VIRTUAL means rows are filled lazily by the SetData listener from enumerations by row
		// index.
		table = new Table(parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.VIRTUAL);

		// view
		createActions();
		// This must follow createActions, because it adds the action fields that createActions
		// assigns.
		createToolbar();

		tableViewer = new TableViewer(table);

		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		getSite().setSelectionProvider(tableViewer);
		// listener for displaying detailed enumeration data.
		tableViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent se) {
				try {
					getWorkbenchPage().showView(EnumerationDetailView.ID_VIEW);
				} catch (PartInitException e) {
					LogManager.logError(e.getMessage(), e, getClass());
				}
			}
		});

		columnListener = new TableColumnListener(table, Activator.getPreferences());
		table.setData(KEY_VIEWNAME, EnumerationSummaryView.ID_VIEW);
		// The list itself is stored, not a copy, so anything reading "sortables" sees the live
		// data the job fills.
		table.setData(SORTABLES, enumerations);

		table.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				// Type-to-find: the search starts at the row after the selection and wraps once.
				// With 5 entries and row 3 selected it checks 4, then 0, 1, 2, and stops before 3.
				// The match is a case-sensitive prefix test against the typed character.
				int index = 0;
				TableItem[] items = table.getSelection();
				if (items.length != 0) {
					index = table.indexOf(items[0]) + 1;
				}
				// the last item is selected: search from the start
				if (index >= enumerations.size()) {
					// Also covers an empty list: index 0 is not below size 0, so the loop never
					// runs.
					index = 0;
				}
				for (int i = index; i < enumerations.size(); i++) {
					// Reaching index - 1 means the wrapped search has come back to the selected
					// row, which is not tested again.
					if (i != index - 1) {
						if (enumerations.get(i).name.startsWith(Character.toString(e.character))) {
							table.select(i);
							table.showSelection();
							break;
						} else if (i == enumerations.size() - 1 && index > 0) {
							// Set to -1 so the loop's increment restarts at 0. This wrap happens
							// only when the search did not start at 0, so the list is never
							// scanned twice.
							i = -1;
						}
					} else {
						break;
					}
				}
			}
		});

		// item listener
		table.addListener(SWT.SetData, new Listener() {

			@Override
			public void handleEvent(Event e) {
				try {
					TableItem item = (TableItem) e.item;
					// The row index maps directly to the position in enumerations.
					int index = e.index;
					manageItem(item, enumerations.get(index));
					StatusLine.trigger();
				} catch (Exception ex) {
					LogManager.logError(ex.getMessage(), ex, getClass());
				}
			}
		});

		// field setup
		TableColumn[] columns = new TableColumn[rowDescription.length];
		// Column widths are stored per view under the column name, with 150 as the default.
		String node = "settings/views/" + de.dalrivex.erp.wb.jedp.viewer.view.EnumerationSummaryView.ID_VIEW;
		for (int i = 0; i < rowDescription.length; i++) {
			columns[i] = new TableColumn(table, rowDescription[i].style);
			columns[i].setText(rowDescription[i].name);
			if (rowDescription[i].isHidden()) {
				// Hidden columns get width 0 and cannot be resized, so the user cannot drag them
				// open.
				columns[i].setWidth(0);
				columns[i].setResizable(false);
			} else {
				int width = Activator.getPreferences().node(node).getInt(rowDescription[i].name, 150);
				columns[i].setWidth(width);
				columns[i].setResizable(true);
			}
			columns[i].setData(KEY_VIEWNAME, ID_VIEW);
			columns[i].setData(KEY_COLUMN, rowDescription[i].name);
			columns[i].setData(ROWINDEX, rowDescription[i].source);
			columns[i].addListener(SWT.Selection, columnListener);
			columns[i].addListener(SWT.Resize, columnListener);
		}

		StatusLine.addView(this);
		ViewManager.addView(this);

		hookContextMenu();
		createMenu();
	}

	/**
	 * Gets the current view's containing view references.
	 * 
	 * @return The view references of the active page.
	 */
	protected IViewReference[] getViews() {

		return getSite().getWorkbenchWindow().getActivePage().getViewReferences();
	}

	/**
	 * This method gets the current workbench page.
	 * 
	 * @return The workbench page.
	 */
	protected IWorkbenchPage getWorkbenchPage() {

		return getSite().getWorkbenchWindow().getActivePage();
	}

	/*
	 * (non-JavaDoc) Create menu.
	 */
	private void createMenu() {

		IMenuManager manager = getViewSite().getActionBars().getMenuManager();
		// With remove-all-when-shown, the listener rebuilds the items on every show, so changes to
		// connectionActions appear the next time the menu opens.
		manager.setRemoveAllWhenShown(true);
		manager.add(new Separator());
		// Add actions to the static context menu.
		manager.addMenuListener(new IMenuListener() {

			@Override
			public void menuAboutToShow(IMenuManager mngr) {
				mngr.add(new Separator());

				for (Action action : connectionActions) {
					mngr.add(action);
				}
			}
		});
	}

	/**
	 * Used to install the context menu.
	 */
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager();
		// The context menu is rebuilt through fillContextMenu each time it opens.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {

			@Override
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(table);
		table.setMenu(menu);
	}

	/**
	 * Creates the context menu that shows up when the user right-clicks.
	 * 
	 * @param manager
	 *            Menu manager.
	 */
	protected void fillContextMenu(IMenuManager manager) {
		manager.add(optimizeColumnWidthsAction);
		manager.add(tableRefreshAction);
		// fill context menu
		manager.add(new Separator("additions"));
	}

	/**
	 * Initialize the toolbar.
	 */
	private void createToolbar() {
		IToolBarManager itbm = getViewSite().getActionBars().getToolBarManager();
		itbm.add(optimizeColumnWidthsAction);
		itbm.add(tableRefreshAction);
	}

	/**
	 * Create all needed actions.
	 */
	private void createActions() {
		// This must run after the table exists, since the action keeps the table reference.
		optimizeColumnWidthsAction = new OptimizeColumnWidthsAction(table, rowDescription);
		tableRefreshAction = new Action(Messages.EnumerationSummaryView_19, IconsAndFonts
				.getImageDescriptor(IconsAndFonts.IMG_REFRESH_DATA)) {
			@Override
			public void run() {
				readEnumeration();
			}
		};
		tableRefreshAction.setToolTipText(Messages.EnumerationSummaryView_19);
	}

	/**
	 * Makes it easy to change the item values asynchronously in every specific
	 * view implementation.
	 * 
	 * @param item
	 *            The item that needs setting new values.
	 */
	protected void manageItem(final TableItem item, final EnumerationData enumerationData) {

		Display display = this.getViewSite().getShell().getDisplay();
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// The item may be disposed before this runs, for example by removeAll during a
				// refresh.
				if (item.isDisposed()) {
					return;
				}
				item.setText(0, enumerationData.name);
				item.setText(1, enumerationData.description);
				item.setText(2, enumerationData.emptyAllowed ? Messages.EnumerationSummaryView_14
						: Messages.EnumerationSummaryView_15);
				item.setText(3, enumerationData.length);
				
				// The model object is stored on the item so code reading the table selection can
				// reach the EnumerationData.
				item.setData(enumerationData);
			}
		};

		display.asyncExec(runnable);
	}

	/**
	 * Brings the EnumerationDetailView to front.
	 */
	protected void activateEnumerationDetailView() {
		try {
			getSite().getWorkbenchWindow().getActivePage().showView(EnumerationDetailView.ID_VIEW);

		} catch (PartInitException e) {
			LogManager.logError(e.getMessage(), e, getClass());
		}
	}

	/**
	 * Gets the display for this view.
	 * 
	 * @return The current view's display
	 */
	protected Display getDisplay() {
		return getSite().getShell().getDisplay();
	}

	/**
	 * Reads the enumerations from the server.
	 */
	protected void readEnumeration() {
		// stop if the table is already disposed.
		if (table.isDisposed())
			return;

		// cancel() returns false while the job is running. join then waits until the read loop
		// notices the cancelled monitor and the finally block completes, so two jobs never fill
		// enumerations at once.
		if (readEnumerations != null && !readEnumerations.cancel()) {
			// if this job could not be canceled wait for it to finish.
			try {
				readEnumerations.join();
			} catch (InterruptedException e) {
				LogManager.logError(e.getMessage(), e, getClass());
			}
		}
		table.removeAll();
		// The job replaces this session with one it requests itself.
		readEnumerations = new ReadEnumerations(session);
		IWorkbenchSiteProgressService siteService = (IWorkbenchSiteProgressService) getSite().getAdapter(
				IWorkbenchSiteProgressService.class);
		// Scheduled with no delay; true shows a half-busy cursor while the job runs.
		siteService.schedule(readEnumerations, 0, true);
	}

	/**
	 * Retrieves the current selection of the TableViewer of this view.
	 * 
	 * @return Stuctured selection of its viewer.
	 */
	public ISelection getSelection() {
		return this.tableViewer.getSelection();
	}

	/**
	 * Retrieves the current table selection for external use.
	 * 
	 * @return The selected table items.
	 */
	public TableItem[] getSelectedItem() {
		return table.getSelection();
	}
}
