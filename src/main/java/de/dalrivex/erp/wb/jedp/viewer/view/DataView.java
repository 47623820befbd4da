/*
 * Shows the rows of one EDP query in a virtual SWT table inside a workbench view. startSelection
 * builds one column per field of the given QuerySettings, replaces the shared datas list and
 * schedules a SelectData job. The job reads records on a worker thread, appends them to that list
 * and posts item-count updates to the UI thread, and the SetData listener then fills each
 * requested row through manageItem. Header and table background colors come from ColorManager and
 * are rebuilt when their preferences change, and another preference switches an edit mode that
 * lays a TableCursor with editor adapters over the table. createPartControl must run before any
 * query, since it creates the table and sets the display field that the rest relies on.
 */
package de.dalrivex.erp.wb.jedp.viewer.view;

import de.dalrivex.ceks.jedp.ConnectionLostException;
import de.dalrivex.ceks.jedp.EDPQuery;
import de.dalrivex.ceks.jedp.EDPSession;
import de.dalrivex.ceks.jedp.InvalidQueryException;
import de.dalrivex.erp.wb.jedp.viewer.Activator;
import de.dalrivex.erp.wb.jedp.viewer.PreferencesConstants;
import de.dalrivex.erp.wb.jedp.viewer.StatusLine;
import de.dalrivex.erp.wb.jedp.viewer.internal.IColumnListener;
import de.dalrivex.erp.wb.jedp.viewer.internal.LogManager;
import de.dalrivex.erp.wb.jedp.viewer.internal.TableColumnListener;
import de.dalrivex.erp.wb.jedp.viewer.internal.ViewUtil;
import de.dalrivex.erp.wb.jedp.viewer.internal.i18n.Messages;
import de.dalrivex.erp.wb.jedp.viewer.utils.ColorManager;
import de.dalrivex.erp.wb.jedp.viewer.utils.DBEDPUtils;
import de.dalrivex.erp.wb.jedp.viewer.utils.FieldData;
import de.dalrivex.erp.wb.jedp.viewer.utils.OptimizeColumnWidthsAction;
import de.dalrivex.erp.wb.jedp.viewer.view.editor.CursorKeyAdapter;
import de.dalrivex.erp.wb.jedp.viewer.view.editor.CursorMouseAdapter;
import de.dalrivex.erp.wb.jedp.viewer.view.editor.CursorSelectionAdapter;
import de.dalrivex.erp.wb.jedp.viewer.view.editor.IEditable;
import de.dalrivex.erp.wb.jedp.viewer.view.editor.TableKeyAdapter;
import de.dalrivex.tools.connector.edp.core.Connection;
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
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

/**
 * The view is registered with StatusLine and ViewManager for its whole lifetime, from
 * createPartControl to dispose.
 */
public class DataView extends ViewPart implements IEditable, IColumnListener {

	public final static String ID_VIEW = "de.dalrivex.erp.wb.jedp.viewer.view.DataView";

	/**
	 * Key under which each column also stores its FieldData, besides the column's default data.
	 */
	private final static String FIELD_DATA = "FieldData";

	private Action optimizeColumnWidthsAction = null;

	/**
	 * Created in createPartControl; getTable returns null before that.
	 */
	private Table table = null;

	protected Composite parent = null;
	protected Display display = null;
	/**
	 * FieldData last passed to fieldSelectionChanged, matched against column data on the next call
	 * to clear that column's image.
	 */
	protected FieldData lastHighlightedColumn = null;
	/**
	 * Owned by the view: replaced in initColors and disposed in dispose, so a reference handed out
	 * by the getters goes stale after a color preference change.
	 */
	protected Color headerFieldColor = null;
	protected Color tableFieldColor = null;
	protected TableColumnListener columnListener = null;
	protected QuerySettings querySettings = null;
	protected TableCursor tableCursor = null;
	protected ControlEditor controlEditor = null;
	protected CursorSelectionAdapter cursorSelectionAdapter = null;
	protected TableKeyAdapter tableKeyAdapter = null;
	protected CursorKeyAdapter cursorKeyAdapter = null;
	protected CursorMouseAdapter cursorMouseAdapter = null;
	/**
	 * The latest query job, kept so stopSelection can break and cancel it.
	 */
	protected SelectData selectData = null;
	/**
	 * Null until the first startSelection; afterwards a synchronized list that the job thread
	 * appends to while the UI thread reads it in SetData and the type-ahead search.
	 */
	protected List<Data> datas = null;
	/**
	 * -1 means no column is highlighted; otherwise it is the creation index of the column that the
	 * type-ahead search matches, with column 0 used for -1.
	 */
	protected int highlightedColumn = -1;

	/**
	 * The constructor.
	 */
	public DataView() {
	}

	public Table getTable() {
		return table;
	}

	protected class UpdateViewName implements Runnable {

		/*
		 * (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			// Needs querySettings to be set, which holds because it only runs from the finally
			// block of a job that startSelection scheduled after assigning the settings.
			setViewName(
					Messages.DataView_110 + " (" + getQuerySettings().getTableData().connection.getName() + "/" + getQuerySettings().getTableData().name
							+ ")");

		}

	}

	public QuerySettings getQuerySettings() {
		return querySettings;
	}

	/**
	 * Runs on the UI thread through getFields, because SWT columns may only be read there; the
	 * list is read after syncExec returns.
	 */
	protected class GetFieldData implements Runnable {

		private List<FieldData> fieldDataVector = null;

		/*
		 * (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			fieldDataVector = new ArrayList<>();
			TableColumn[] columns = getTable().getColumns();
			for (int i = 0; i < columns.length; i++) {
				// getColumns yields creation order, not the order shown after the user drags
				// movable columns.
				fieldDataVector.add((FieldData) columns[i].getData());
			}
		}

		public List<FieldData> getFieldDataVector() {
			return fieldDataVector;
		}

	}

	/**
	 * Worker job that runs one query and streams its records into the list captured in jobDatas.
	 */
	protected class SelectData extends Job {

		/**
		 * Ids of additional fields whose values are copied into data.headerId, data.ttabnr and
		 * data.tableId; the field "1:zn" goes into data.tzn.
		 */
		private final static String TABNR_REF_TABLE = "1:tabnr(ref)";
		private final static String ID_REF_TABLE = "1:id(ref)";
		private final static String ID_REF_HEADER = "0:id(ref)";
		private EDPQuery query = null;
		// The list of this job's query. A new query gets a new list, so an old job never adds
		// rows to it.
		private final List<Data> jobDatas = datas;

		/**
		 * Constructor
		 * @param name name of the job
		 */
		public SelectData(String name) {
			super(name);
		}

		public EDPQuery getActiveQueryObject() {
			return query;
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
		 */
		@Override
		public IStatus run(IProgressMonitor monitor) {

			EDPSession session = null;
			Display display = getDisplay();
			Color headerFieldColor = null;
			Color tableFieldColor = null;

			try {

				Connection connection = ConnectionUtils.getDefaultConnection();
				// A return inside try still runs the finally block, so the part name is updated
				// even when no connection is available.
				if (connection == null) {
					return new Status(IStatus.ERROR, Activator.getPluginId(), IStatus.CANCEL, Messages.defaults_44, null);
				}

				session = connection.requestEDPSession();
				if (session == null) {
					return new Status(IStatus.ERROR, Activator.getPluginId(), IStatus.CANCEL, Messages.defaults_44, null);
				}
				query = session.createQuery();

				// The adapters were built with the settings present when edit mode was switched
				// on, possibly null, so they receive the current settings for every query.
				if (cursorSelectionAdapter != null) {
					cursorSelectionAdapter.setQuerySettings(getQuerySettings());
				}
				if (cursorMouseAdapter != null) {
					cursorMouseAdapter.setQuerySettings(getQuerySettings());
				}

				// Selects whether each field value is read by its id or by its name in the record
				// loop.
				boolean tableFlag = Activator.getDefault().getPreferenceStore().getBoolean(PreferencesConstants.PreferenceID_TableFlag);
				List<String> fieldArray = DataViewHelper.collectFields(getQuerySettings(), tableFlag);
				String[] fields = fieldArray.toArray(new String[fieldArray.size()]);

				query.startQuery(getQuerySettings().getTableData().num, getQuerySettings().getKey(), getQuerySettings().getConditions(),
						getQuerySettings().isByRows(), getQuerySettings().getAliveFlag(), getQuerySettings().isForward(),
						getQuerySettings().isAndJunction(), fields, getQuerySettings().getOffset(), getQuerySettings().getDatasetSize());

				// Cancellation is checked once after the query starts and again before each
				// record, so a cancel from stopSelection ends the job within one record.
				if (monitor.isCanceled()) {
					query.breakQuery();
					return new Status(IStatus.CANCEL, Activator.getPluginId(), IStatus.CANCEL, Messages.DataView_5, null);
				}

				headerFieldColor = ColorManager.getHeaderColor(display);
				tableFieldColor = ColorManager.getTableColor(display);

				while (query.getNextRecord()) {
					if (monitor.isCanceled()) {
						query.breakQuery();
						return new Status(IStatus.CANCEL, Activator.getPluginId(), IStatus.CANCEL, Messages.DataView_5, null);
					}

					Data data = new Data(fieldArray.size());
					// Only the getFields values go into data.data, one per column in creation
					// order, which lets manageItem index the columns by position.
					for (int i = 0; i < getQuerySettings().getFields().size(); i++) {
						String contents = null;
						if (tableFlag) {
							contents = query.getField(getQuerySettings().getFields().get(i).id);
						} else {
							contents = query.getField(getQuerySettings().getFields().get(i).name);
						}
						data.data.add(contents);
					}
					// Appended to the list captured at construction, so a job whose query was
					// replaced writes only to its own old list, while the table counts the current
					// datas.
					jobDatas.add(data);
					if (getQuerySettings().getAdditionalFields() != null) {
						for (int i = 0; i < getQuerySettings().getAdditionalFields().size(); i++) {
							String tmp = query.getField(getQuerySettings().getAdditionalFields().get(i).id);

							if (getQuerySettings().getAdditionalFields().get(i).id.equals(ID_REF_HEADER)) {
								data.headerId = tmp;
							} else if (getQuerySettings().getAdditionalFields().get(i).id.equals(TABNR_REF_TABLE)) {
								data.ttabnr = tmp;
							} else if (getQuerySettings().getAdditionalFields().get(i).id.equals(ID_REF_TABLE)) {
								data.tableId = tmp;
							} else if (getQuerySettings().getAdditionalFields().get(i).id.equals("1:zn")) {
								data.tzn = tmp;
							}
						}
					}

					// One runnable is posted per record; each sets the item count to the current
					// size of datas, so the virtual table grows as rows arrive, and the isDisposed
					// guard covers a view closed before the runnable runs.
					display.asyncExec(new Runnable() {
						/*
						 * (non-Javadoc)
						 * @see java.lang.Runnable#run()
						 */
						@Override
						public void run() {
							if (getTable().isDisposed())
								return;
							getTable().setItemCount(datas.size());
							StatusLine.trigger();
						}
					});
				}

			} catch (final InvalidQueryException e) {
				// For each handled error below, the finally block still runs and the method then
				// returns an OK status.
				display.syncExec(new Runnable() {

					/*
					 * (non-Javadoc)
					 * @see java.lang.Runnable#run()
					 */
					@Override
					public void run() {
						StatusLine.setError(e.getLocalizedMessage());
					}

				});
			} catch (OutOfMemoryError e) {
				// Empties the table and the list on the UI thread, dropping the rows read so far,
				// before showing the error dialog.
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						getTable().removeAll();
						MessageDialog.openError(getShell(), Messages.data_explorer_title,
								Messages.DataView_0 + Messages.DataView_1 + (e.getMessage() != null ? e.getMessage() : ""));
						datas.clear();
					}
				};
				display.syncExec(runnable);
			} catch (final ConnectionLostException e) {
				display.syncExec(new Runnable() {

					/*
					 * (non-Javadoc)
					 * @see java.lang.Runnable#run()
					 */
					@Override
					public void run() {
						StatusLine.setError(Messages.DataView_85);
					}

				});
			} catch (Exception e) {
				// Other exceptions are only logged; the status line is not changed.
				LogManager.logError(e.getMessage(), e, getClass());
			} finally {
				// Runs on every outcome, so the part name always shows the connection and table of
				// the last query, and the session and the colors are always released.
				display.syncExec(new UpdateViewName());
				if (headerFieldColor != null) {
					headerFieldColor.dispose();
					tableFieldColor.dispose();
				}
				if (query != null) {
					query.breakQuery();
				}
				DBEDPUtils.releaseSession(session);
			}

			// Reached after a normal end and after any caught exception; the cancel and
			// no-connection paths returned earlier.
			StatusLine.trigger();
			return new Status(IStatus.OK, Activator.getPluginId(), IStatus.OK, Messages.DataView_98, null);
		}

	}

	/**
	 * Does nothing unless edit mode has created tableCursor.
	 */
	protected class DataViewMouseAdapter extends MouseAdapter {

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.swt.events.MouseAdapter#mouseDown(org.eclipse.swt.events.MouseEvent)
		 */
		@Override
		public void mouseDown(MouseEvent e) {
			if (tableCursor == null) {
				return;
			}
			tableCursor.setVisible(true);
			tableCursor.setFocus();
		}

	}

	/**
	 * Registered in init and removed in dispose.
	 */
	IPropertyChangeListener preferenceListener = new IPropertyChangeListener() {

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
		 */
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			if (event.getProperty().equals(PreferencesConstants.PreferenceID_HeaderFieldColor_r) || event.getProperty().equals(PreferencesConstants.PreferenceID_HeaderFieldColor_g)
					|| event.getProperty().equals(PreferencesConstants.PreferenceID_HeaderFieldColor_b) || event.getProperty().equals(PreferencesConstants.PreferenceID_TableFieldColor_r)
					|| event.getProperty().equals(PreferencesConstants.PreferenceID_TableFieldColor_g) || event.getProperty().equals(PreferencesConstants.PreferenceID_TableFieldColor_b)) {
				// ColorManager is refreshed first so that initColors reads the new values;
				// clearAll then makes the virtual table request every row again through SetData,
				// so manageItem repaints them with the new colors.
				ColorManager.manageColors();
				initColors();
				getTable().clearAll();
			}
			if (event.getProperty().equals(PreferencesConstants.PreferenceID_EditMode)) {
				// Reads the stored preference value rather than the event's new value.
				if (Activator.getDefault().getPreferenceStore().getBoolean(PreferencesConstants.PreferenceID_EditMode)) {
					activateEditMode();
				} else {
					deactivateEditMode();
				}
			}
		}
	};

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.ViewPart#init(org.eclipse.ui.IViewSite)
	 */
	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
		Activator.getDefault().getPreferenceStore().addPropertyChangeListener(preferenceListener);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#dispose()
	 */
	@Override
	public void dispose() {
		// Undoes the registrations made in init and createPartControl.
		Activator.getDefault().getPreferenceStore().removePropertyChangeListener(preferenceListener);
		StatusLine.removeView(this);
		ViewManager.removeView(this);
		disposeColors();
		super.dispose();
	}

	/**
	 * Disposes only the view's own colors; the colors a job creates are disposed in that job's
	 * finally block.
	 */
	private void disposeColors() {
		if (headerFieldColor != null) {
			headerFieldColor.dispose();
		}
		if (tableFieldColor != null) {
			tableFieldColor.dispose();
		}
	}

	@Override
	public void createPartControl(Composite parent) {

		this.parent = parent;

		// Must be set before initColors, which passes this display to ColorManager.
		display = getDisplay();

		ColorManager.manageColors();
		// With SWT.VIRTUAL, rows stay empty until SWT asks for them through SetData; SWT.SINGLE
		// keeps the selection to at most one item, which the type-ahead search reads as items[0].
		this.table = new Table(parent, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		initColors();

		// createActions needs the table and must run before createToolbar and hookContextMenu,
		// which both add the action it creates.
		createActions();
		createToolbar();

		getTable().setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
		getTable().setLinesVisible(true);
		getTable().setHeaderVisible(true);
		getTable().setData(KEY_VIEWNAME, ID_VIEW);

		// Type-ahead search: selects the next row whose highlighted column starts with the typed
		// character, comparing case-sensitively.
		getTable().addKeyListener(KeyListener.keyPressedAdapter((e) -> {
			// before the first query there are no rows to search
			if (datas == null) {
				return;
			}
			int index = 0;
			int columnIndex = 0;
			if (highlightedColumn != -1) {
				columnIndex = highlightedColumn;
			}

			TableItem[] items = getTable().getSelection();
			if (items.length != 0) {
				index = getTable().indexOf(items[0]) + 1;
			}
			// the last item is selected: search from the start
			if (index >= datas.size()) {
				index = 0;
			}

			// With 5 rows and row 2 selected, index is 3: the loop checks rows 3 and 4, sets i to
			// -1 at row 4 so that i++ gives 0, checks rows 0 and 1, and stops at i == 2, which is
			// index - 1, the selected row itself. With index 0 no wrap happens and every row is
			// checked once.
			for (int i = index; i < datas.size() && i != index - 1; i++) {
				if (datas.get(i).get(columnIndex).startsWith(Character.toString(e.character))) {
					getTable().select(i);
					getTable().showSelection();
					break;
				}
				if (i == datas.size() - 1 && index > 0) {
					i = -1;
				}
			}
		}));

		// Supplies the contents of each virtual row when SWT first needs it.
		getTable().addListener(SWT.SetData, new Listener() {
			/*
			 * (non-Javadoc)
			 * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
			 */
			@Override
			public void handleEvent(Event e) {
				try {
					if (datas == null) {
						return;
					}

					TableItem item = (TableItem) e.item;
					int index = e.index;

					// Guards an item count that exceeds the list, for example after the list was
					// cleared.
					if (index >= datas.size()) {
						return;
					}

					manageItem(item, datas.get(index));
				} catch (Exception ex) {
					LogManager.logError(ex.getMessage(), ex, getClass());
				}
			}
		});
		// On a click, finds the column under the pointer and shows its FieldData in FieldView when
		// that view is open.
		getTable().addMouseListener(MouseListener.mouseDownAdapter((e) -> {
			Point pt = new Point(e.x, e.y);
			TableItem item = getTable().getItem(pt);
			if (item == null) {
				return;
			}

			for (int i = 0; i < getTable().getColumnCount(); i++) {
				// Cell bounds are checked per column because getItem only identifies the row, not
				// the column.
				Rectangle rect = item.getBounds(i);
				if (rect.contains(pt)) {
					TableColumn column = getTable().getColumn(i);
					if (column != null) {
						FieldData fieldData = (FieldData) column.getData();
						FieldView view = (FieldView) ViewUtil.getView(getSite(), FieldView.ID_VIEW);
						if (view != null) {
							view.showField(fieldData);
						}
					}
					break;

				}
			}

		}));
		// Both registrations are removed again in dispose.
		StatusLine.addView(this);
		ViewManager.addView(this);

		hookContextMenu();
		if (Activator.getDefault().getPreferenceStore().getBoolean(PreferencesConstants.PreferenceID_EditMode)) {
			activateEditMode();
		}
	}

	/**
	 * Each call builds a new cursor, editor and adapter set; deactivateEditMode undoes them.
	 */
	public void activateEditMode() {
		tableCursor = new TableCursor(getTable(), SWT.NONE);
		controlEditor = new ControlEditor(tableCursor);
		controlEditor.grabHorizontal = true;
		controlEditor.grabVertical = true;

		// The adapters get the settings of this moment, which are null before the first query;
		// SelectData updates them when a query starts.
		cursorSelectionAdapter = new CursorSelectionAdapter(getTable(), tableCursor, controlEditor, getWorkbenchPage(), getQuerySettings(), ID_VIEW);

		cursorKeyAdapter = new CursorKeyAdapter(tableCursor);

		cursorMouseAdapter = new CursorMouseAdapter(getTable(), tableCursor, controlEditor, getWorkbenchPage(), getQuerySettings(), ID_VIEW);

		tableKeyAdapter = new TableKeyAdapter(getTable(), tableCursor);

		tableCursor.addSelectionListener(cursorSelectionAdapter);
		tableCursor.addKeyListener(cursorKeyAdapter);
		tableCursor.addMouseListener(cursorMouseAdapter);
		getTable().addKeyListener(tableKeyAdapter);
	}

	/**
	 * Nulls every edit-mode field, so SelectData and DataViewMouseAdapter skip them afterwards.
	 */
	public void deactivateEditMode() {

		if (tableCursor != null) {
			if (cursorSelectionAdapter != null) {
				tableCursor.removeSelectionListener(cursorSelectionAdapter);
				cursorSelectionAdapter = null;
			}
			if (cursorKeyAdapter != null) {
				tableCursor.removeKeyListener(cursorKeyAdapter);
				cursorKeyAdapter = null;
			}
			if (cursorMouseAdapter != null) {
				tableCursor.removeMouseListener(cursorMouseAdapter);
				cursorMouseAdapter = null;
			}
			tableCursor.dispose();
			tableCursor = null;
		}
		if (controlEditor != null) {
			controlEditor.dispose();
			controlEditor = null;
		}

		cursorSelectionAdapter = null;

		if (tableKeyAdapter != null) {
			getTable().removeKeyListener(tableKeyAdapter);
			tableKeyAdapter = null;
		}
	}

	@Override
	public void setFocus() {
	}

	/**
	 * Called from SetData on the UI thread, yet posts its work with asyncExec; the runnable
	 * rechecks the item because it may be disposed by the time it runs.
	 */
	protected void manageItem(TableItem item, Data data) {

		final TableColumn[] columns = getTable().getColumns();
		Display display = getViewSite().getShell().getDisplay();

		Runnable runnable = new Runnable() {

			/*
			 * (non-Javadoc)
			 * @see java.lang.Runnable#run()
			 */
			@Override
			public void run() {

				if (item.isDisposed()) {
					return;
				}

				// Requires at least as many columns as values in data.data, since columns are
				// indexed by value position.
				for (int i = 0; i < data.data.size(); i++) {

					FieldData fieldData = (FieldData) columns[i].getData();
					item.setText(i, data.get(i));
					// Each cell's background shows whether its field belongs to the header or the
					// table, as decided by DBEDPUtils.isHeaderField on the field's intab.
					if (!DBEDPUtils.isHeaderField(fieldData.intab)) {
						item.setBackground(i, tableFieldColor);
					} else {
						item.setBackground(i, headerFieldColor);
					}
				}

				if (data.headerId != null && !data.headerId.isEmpty()) {
					item.setData(ITEM_KEY_HEADID, data.headerId);
				}
				if (data.ttabnr != null && !data.ttabnr.isEmpty()) {
					item.setData(ITEM_KEY_TABLEID, data.ttabnr);
				}

				// Uses the same key as ttabnr, so when both are non-empty tableId wins.
				if (data.tableId != null && !data.tableId.isEmpty()) {
					item.setData(ITEM_KEY_TABLEID, data.tableId);
				}
				// ITEM_KEY_ROWID is always set, to "0" when the record has no row number.
				if (data.tzn != null && !data.tzn.isEmpty()) {
					item.setData(ITEM_KEY_ROWID, data.tzn);
				} else {
					item.setData(ITEM_KEY_ROWID, "0");
				}

			}
		};

		display.asyncExec(runnable);
	}

	public int getDataCount() {
		// Returns 0 before the first query.
		if (datas == null) {
			return 0;
		}
		return datas.size();
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager();
		// The menu is emptied before each showing and refilled by fillContextMenu.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				DataView.this.fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(getTable());
		getTable().setMenu(menu);
	}

	protected void fillContextMenu(IMenuManager manager) {
		manager.add(optimizeColumnWidthsAction);

		// Other plug-ins can contribute their actions here
		manager.add(new Separator("additions"));
	}

	private void createToolbar() {
		IToolBarManager manager = getViewSite().getActionBars().getToolBarManager();
		manager.add(optimizeColumnWidthsAction);
	}

	public void createActions() {
		optimizeColumnWidthsAction = new OptimizeColumnWidthsAction(getTable(), null);
	}

	protected void setCursurVisible(boolean visible) {
		if (tableCursor != null) {
			tableCursor.setVisible(visible);
		}
	}

	/**
	 * Holds at most one item, because the table uses SWT.SINGLE.
	 */
	protected List<TableItem> getTableItemBySelection() {
		TableItem[] items = getTable().getSelection();
		List<TableItem> result = new ArrayList<>();
		for (int i = 0; i < items.length; i++) {
			result.add(items[i]);
		}
		return result;
	}

	/**
	 * Only items that manageItem has filled carry a head id, so rows never painted are not
	 * returned.
	 */
	protected List<TableItem> getTableItemById(String id) {
		TableItem[] items = getTable().getItems();
		List<TableItem> result = new ArrayList<>();
		for (int i = 0; i < items.length; i++) {
			String hid = (String) items[i].getData(ITEM_KEY_HEADID);
			if (hid != null && hid.equals(id)) {
				result.add(items[i]);
			}
		}
		return result;
	}

	protected void deSelect() {
		getTable().deselectAll();
	}

	protected void doSelect(TableItem item) {
		if (item == null) {
			return;
		}
		getTable().setSelection(new TableItem[] { item });
	}

	/**
	 * Also writes each column's creation index into its FieldData; if two columns share a field
	 * id, the later one replaces the earlier in the map.
	 */
	protected HashMap<String, FieldData> getColumns() {
		HashMap<String, FieldData> map = new HashMap<>();
		TableColumn[] columns = getTable().getColumns();
		for (int i = 0; i < columns.length; i++) {
			FieldData fieldData = (FieldData) columns[i].getData();
			fieldData.setIndex(i);
			map.put(fieldData.id, fieldData);
		}
		return map;
	}

	protected IWorkbenchPage getWorkbenchPage() {
		return getSite().getPage();
	}

	public void fieldSelectionChanged(FieldData fieldData) {

		TableColumn[] columns = getTable().getColumns();
		int actColumn = -1;
		int oldColumn = -1;

		for (int i = 0; i < columns.length; i++) {
			// The loop stops as soon as both the new and the previous column are found.
			if (columns[i].getData().equals(fieldData)) {
				actColumn = i;
			}
			if (lastHighlightedColumn != null && columns[i].getData().equals(lastHighlightedColumn)) {
				oldColumn = i;
			}
			if (actColumn != -1 && oldColumn != -1) {
				break;
			}
		}
		if (actColumn != -1) {
			getTable().showColumn(columns[actColumn]);
			// Stays unchanged when no column matches, so the type-ahead keeps the previous column.
			highlightedColumn = actColumn;
		}
		if (oldColumn != -1) {
			columns[oldColumn].setImage(null);
		}
		// Stored even when no column matched.
		lastHighlightedColumn = fieldData;

	}

	public void tableSelectionChanged() {
		removeAll();
	}

	/**
	 * Columns are disposed from last to first, and their listeners are removed before each
	 * dispose. lastHighlightedColumn and highlightedColumn are reset because their column no longer
	 * exists.
	 */
	public void removeAll() {
		// datas is left as it is here; startSelection replaces it with a new list.
		getTable().removeAll();
		TableColumn[] columns = getTable().getColumns();
		for (int i = columns.length - 1; i >= 0; i--) {
			columns[i].removeListener(SWT.Selection, columnListener);
			columns[i].removeListener(SWT.Resize, columnListener);
			columns[i].dispose();
		}
		lastHighlightedColumn = null;
		highlightedColumn = -1;
	}

	public void stopSelection() {

		// The query is broken only while its session is still connected; cancel then makes the
		// job's monitor check return a cancel status.
		if (selectData != null) {
			EDPQuery query = selectData.getActiveQueryObject();
			if (query != null && query.getSession().isConnected()) {
				query.breakQuery();
			}
			selectData.cancel();
		}
	}

	protected void startSelection(QuerySettings querySettings) {

		// A running job is stopped first, so it stops adding rows for the old query.
		if (selectData != null) {
			stopSelection();
		}

		removeAll();

		this.querySettings = querySettings;

		columnListener = new TableColumnListener(getTable(), Activator.getPreferences());

		getTable().setData(KEY_VIEWNAME, ID_VIEW);
		getTable().setData(KEY_TABLENAME, querySettings.getTableData().num);

		// Column widths are read from the node settings/views/<view id>/<table num>, keyed by
		// field id, and default to 150 when none is stored.
		String node = "settings/views/" + ID_VIEW + "/" + querySettings.getTableData().num;

		for (int i = 0; i < querySettings.getFields().size(); i++) {
			TableColumn column = new TableColumn(getTable(), SWT.LEFT);
			column.setText(querySettings.getFields().get(i).name);
			int width = Activator.getPreferences().node(node).getInt(querySettings.getFields().get(i).id, 150);
			column.setWidth(width);
			column.setResizable(true);
			column.addListener(SWT.Selection, columnListener);
			column.addListener(SWT.Resize, columnListener);
			// The default data is the FieldData read by GetFieldData, manageItem, the mouse
			// listener and fieldSelectionChanged; ROWINDEX holds the creation index.
			column.setData(querySettings.getFields().get(i));
			column.setData(KEY_VIEWNAME, ID_VIEW);
			column.setData(KEY_TABLENAME, querySettings.getTableData().num);
			column.setData(KEY_COLUMN, querySettings.getFields().get(i).id);
			column.setData(ROWINDEX, i);
			column.setData(DataView.FIELD_DATA, querySettings.getFields().get(i));
			column.setMoveable(true);
		}

		// A new synchronized list for every query; it must be assigned before SelectData is
		// constructed, because the job captures datas at construction.
		datas = Collections.synchronizedList(new ArrayList<Data>(querySettings.getFields().size()));
		getTable().setData(SORTABLES, datas);

		selectData = new SelectData(Messages.DataView_105 + " (" + querySettings.getTableData().connection.getName() + "/" + querySettings.getTableData().name
				+ ") ...");
		selectData.schedule();

	}

	protected Shell getShell() {
		return getSite().getShell();
	}

	protected Display getDisplay() {
		return getSite().getShell().getDisplay();
	}

	protected void initColors() {

		// The old colors are disposed before they are replaced, and the display field must already
		// be set by createPartControl.
		if (headerFieldColor != null) {
			headerFieldColor.dispose();
		}
		headerFieldColor = ColorManager.getHeaderColor(display);

		if (tableFieldColor != null) {
			tableFieldColor.dispose();
		}
		tableFieldColor = ColorManager.getTableColor(display);

	}

	/**
	 * Safe to call from any thread, since the work runs through syncExec; the fields come back in
	 * column creation order.
	 */
	public List<FieldData> getFields() {
		GetFieldData getFieldData = new GetFieldData();
		display.syncExec(getFieldData);
		return getFieldData.getFieldDataVector();
	}

	protected void setViewName(String name) {
		setPartName(name);
	}

	public Color getHeaderFieldColor() {
		return headerFieldColor;
	}

	public Color getTableFieldColor() {
		return tableFieldColor;
	}

}
