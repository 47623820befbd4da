/*
 * Shows the positions of the enumeration selected in EnumerationSummaryView in a virtual SWT
 * table. Each new selection cancels or waits for the previous read job, clears the shared
 * enumerations list and the table, and schedules ReadEnumerationDetail. That job queries the
 * server over an EDP session, appends one EnumerationDetailData per record and posts item-count
 * updates to the UI thread. The table then asks for rows through SetData events, which manageItem
 * fills from the list. Columns come from rowDescription, with widths kept in preferences, and an
 * optimize-widths action sits in the toolbar and the context menu.
 */
package de.dalrivex.erp.wb.jedp.viewer.view;

import de.dalrivex.ceks.jedp.ConnectionLostException;
import de.dalrivex.ceks.jedp.EDPQuery;
import de.dalrivex.ceks.jedp.EDPSession;
import de.dalrivex.ceks.jedp.InvalidQueryException;
import de.dalrivex.erp.wb.jedp.viewer.Activator;
import de.dalrivex.erp.wb.jedp.viewer.StatusLine;
import de.dalrivex.erp.wb.jedp.viewer.internal.IColumnListener;
import de.dalrivex.erp.wb.jedp.viewer.internal.LogManager;
import de.dalrivex.erp.wb.jedp.viewer.internal.TableColumnListener;
import de.dalrivex.erp.wb.jedp.viewer.internal.i18n.Messages;
import de.dalrivex.erp.wb.jedp.viewer.utils.DBEDPUtils;
import de.dalrivex.erp.wb.jedp.viewer.utils.OptimizeColumnWidthsAction;
import de.dalrivex.erp.wb.jedp.viewer.utils.RowDescription;
import de.dalrivex.tools.connector.edp.core.Connection;
import de.dalrivex.tools.connector.edp.exceptions.ConnectionException;
import de.dalrivex.tools.connector.edp.util.ConnectionUtils;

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
import org.eclipse.jface.viewers.IStructuredSelection;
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
import org.eclipse.ui.INullSelectionListener;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;

public class EnumerationDetailView extends ViewPart implements INullSelectionListener,
    IColumnListener {

  /** the ID of the view */
  public static final String ID_VIEW = "de.dalrivex.erp.wb.jedp.viewer.view.EnumerationDetailView";

  /**
   * Job to read the enumeration-detail informations from the server.
   */
  protected class ReadEnumerationDetail extends Job {

    /**
     * Its name is the key passed to getEnumPos.
     */
    private EnumerationData enumerationData = null;

    /**
     * @param name
     */
    public ReadEnumerationDetail(String name, EnumerationData enumerationData) {
      super(name);
      this.enumerationData = enumerationData;
    }

    @Override
    public IStatus run(IProgressMonitor monitor) {

      // Taken once so each record can post table updates from this worker thread through
      // asyncExec.
      Display display = getDisplay();

      EDPSession session = null;
      EDPQuery query = null;
      try {
        Connection connection = ConnectionUtils.getDefaultConnection();
        // A missing connection or session ends the job with CANCEL; the finally block still runs
        // before that status is returned.
        if (connection == null) {
          return new Status(IStatus.CANCEL, Activator.getPluginId(), IStatus.CANCEL,
              Messages.defaults_44, null);
        }
        session = connection.requestEDPSession();
        if (session == null) {
          return new Status(IStatus.CANCEL, Activator.getPluginId(), IStatus.CANCEL,
              Messages.defaults_44, null);
        }

        query = session.createQuery();

        query.getEnumPos(enumerationData.name);

        while (query.getNextRecord()) {

          // Cancellation only asks the server query to stop; the record just fetched is still
          // added.
          if (monitor.isCanceled()) {
            query.breakQuery();
          }

          // Fields are read by rowDescription index, so this order must match the column order and
          // the setText indices in manageItem.
          String code = query.getField(rowDescription[0].source);
          String ascii = "";
          // The field is parsed as a character code: "65" gives "A", while "10" or "200" falls
          // outside 32 to 127 and leaves ascii empty.
          char c = (char) Integer.parseInt(query.getField(rowDescription[1].source));
          if ((c >= 32) && (c <= 127)) {
            ascii = "" + (char) Integer.parseInt(query.getField(rowDescription[1].source));
          }
          String text = query.getField(rowDescription[2].source);
          String languageIndependentCode = query.getField(rowDescription[3].source);

          EnumerationDetailData enumeration =
              new EnumerationDetailData(code, ascii, text, languageIndependentCode);
          // The list is synchronized because the UI thread reads it in SetData and key handling
          // while this job appends.
          enumerations.add(enumeration);

          Runnable runnable = new Runnable() {

            @Override
            public void run() {
              // The view can be closed before the posted runnable runs, so a disposed table is
              // left alone.
              if (table.isDisposed()) {
                return;
              }
              table.setItemCount(enumerations.size());
            }
          };
          display.asyncExec(runnable);
        }

      } catch (InvalidQueryException e) {
        // Errors are logged and shown in the status line, but control falls through, so the job
        // still sets the final item count and returns OK.
        LogManager.logError(e.getMessage(), e, getClass());
        StatusLine.setError(e.getLocalizedMessage());
      } catch (ConnectionLostException | ConnectionException e) {
        LogManager.logError(e.getMessage(), e, getClass());
        StatusLine.setError(e.getLocalizedMessage());
      } finally {
        // Runs on every path: the query is stopped, the session released and the status line
        // refreshed.
        if (query != null) {
          query.breakQuery();
        }
        DBEDPUtils.releaseSession(session);
        StatusLine.trigger();
      }

      // make sure that the final size of the table is set
      Runnable runnable = new Runnable() {
        @Override
        public void run() {
          if (table.isDisposed()) {
            return;
          }
          table.setItemCount(enumerations.size());
        }

      };
      display.asyncExec(runnable);

      // OK is returned after caught exceptions too; only a missing connection or session gives
      // CANCEL.
      return new Status(IStatus.OK, Activator.getPluginId(), IStatus.OK,
          Messages.EnumerationDetailView_19, null);
    }


  }

  /** describes for each column the internal and external properties */
  protected static RowDescription[] rowDescription = {
      new RowDescription(Messages.EnumerationDetailView_2, 1, SWT.LEFT), // $NON-NLS-1$
      new RowDescription(Messages.EnumerationDetailView_3, 1, SWT.LEFT), // $NON-NLS-1$
      new RowDescription(Messages.EnumerationDetailView_4, 2, SWT.LEFT), // $NON-NLS-1$
      new RowDescription(Messages.EnumerationDetailView_5, 6, SWT.LEFT) // $NON-NLS-1$
  };

  /** our displayed table */
  protected Table table = null;

  /** action to perform for optimize column widths */
  private Action optimizeColumnWidthsAction = null;

  /** our read thread */
  protected ReadEnumerationDetail readEnumerationDetail = null;

  /** all displayed enumeration details, added by the job and read by the UI thread */
  protected List<EnumerationDetailData> enumerations =
      Collections.synchronizedList(new ArrayList<EnumerationDetailData>());

  @Override
  public void dispose() {
    // Undoes the registrations made in createPartControl, with the selection listener removed
    // under the same view ID it was added with.
    getViewSite().getPage().removeSelectionListener(
        EnumerationSummaryView.ID_VIEW, this);
    StatusLine.removeView(this);
    ViewManager.removeView(this);
    super.dispose();
  }


  @Override
  public void setFocus() {
    // empty
  }


  /*
   * (non-Javadoc)
   * 
   * @see
   * org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
   */
  @Override
  public void createPartControl(Composite parent) {
    // With SWT.VIRTUAL, items are created empty and get their text only when a SetData event asks
    // for them.
    table =
        new Table(parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.VIRTUAL);

    // createActions must run first, because createToolbar and hookContextMenu both add
    // optimizeColumnWidthsAction and would get null otherwise.
    createActions();
    createToolbar();

    table.setLinesVisible(true);
    table.setHeaderVisible(true);

    // Only selections from EnumerationSummaryView reach selectionChanged.
    getViewSite().getPage().addSelectionListener(EnumerationSummaryView.ID_VIEW,
        this);

    table.setData(IColumnListener.KEY_VIEWNAME, ID_VIEW);
    // The same list object is stored on the table, so code holding the table, such as the column
    // listener, reaches the live data.
    table.setData(IColumnListener.SORTABLES, enumerations);

    table.addKeyListener(new KeyAdapter() {

      @Override
      public void keyPressed(final KeyEvent e) {
        // Searching starts just after the selection and wraps round. With 5 rows and row 2
        // selected, index is 3, rows 3, 4, 0 and 1 are checked, and the loop stops at 2.
        int index = 0;
        TableItem[] items = table.getSelection();
        if (items.length != 0) {
          index = table.indexOf(items[0]) + 1;
        }
        // the last item is selected: search from the start
        if (index >= enumerations.size()) {
          index = 0;
        }
        for (int i = index; i < enumerations.size(); i++) {
          // Reached only after wrapping, once the loop comes back to the selected row, which is
          // not checked again.
          if (i == index - 1) {
            break;
          }
          // The match is on the start of the code and is case-sensitive with the typed character.
          if (enumerations.get(i).getCode().startsWith(Character.toString(e.character))) {
            table.select(i);
            table.showSelection();
            break;
          }

          // At the last row, i is set to -1 so the loop goes on from row 0, but only if the search
          // did not already start at 0.
          if (i == enumerations.size() - 1) {
            if (index > 0) {
              i = -1;
            }
          }
        }
      }
    });


    table.addListener(SWT.SetData, new Listener() {
      @Override
      public void handleEvent(Event event) {
        try {
          TableItem item = (TableItem) event.item;
          int index = event.index;

          // event.index is the row SWT needs filled; any failure, such as an index the list no
          // longer has after clearing, is logged rather than thrown into SWT.
          manageItem(item, enumerations.get(index));

          StatusLine.trigger();
        } catch (Exception e) {
          LogManager.logError(e.getMessage(), e, getClass());
        }
      }
    });


    TableColumnListener columnListener =
        new TableColumnListener(table, Activator.getPreferences());

    TableColumn[] columns = new TableColumn[rowDescription.length];
    // Widths are stored per column name under this view's preference node; 150 is used when none
    // is saved.
    String node = "settings/views/de.dalrivex.erp.wb.jedp.viewer.view.EnumerationDetailView"; //$NON-NLS-1$
    for (int i = 0; i < rowDescription.length; i++) {
      columns[i] = new TableColumn(table, rowDescription[i].style);
      columns[i].setText(rowDescription[i].name);

      // Hidden columns get width 0 and cannot be resized, so they stay invisible.
      if (rowDescription[i].isHidden()) {
        // set all "hidden" columns to width 0 and give
        // no possibility to resize by mouse.
        columns[i].setWidth(0);
        columns[i].setResizable(false);
      } else {
        // read the last width from the prefs. Otherwise use a default width
        int width = Activator.getPreferences().node(node).getInt(rowDescription[i].name, 150);
        columns[i].setWidth(width);
        columns[i].setResizable(true);
      }

      // register needed listeners
      columns[i].setData(IColumnListener.KEY_VIEWNAME, ID_VIEW);
      columns[i].setData(IColumnListener.KEY_COLUMN, rowDescription[i].name);
      // ROWINDEX ties the column to its rowDescription position, which also matches the get index
      // of EnumerationDetailData.
      columns[i].setData(IColumnListener.ROWINDEX, i);
      columns[i].addListener(SWT.Selection, columnListener);
      columns[i].addListener(SWT.Resize, columnListener);
    }

    StatusLine.addView(this);
    ViewManager.addView(this);
    hookContextMenu();
  }

  protected IViewReference[] getViews() {
    return getSite().getWorkbenchWindow().getActivePage().getViewReferences();
  }

  @Override
  public void selectionChanged(IWorkbenchPart part, ISelection selection) {
    if (selection == null) {
      return;
    }

    Object first = null;
    if (selection instanceof IStructuredSelection) {
      first = ((IStructuredSelection) selection).getFirstElement();
    }


    // if we have an EnumerationData start reading
    // its details.
    if ((first == null) || !(first instanceof EnumerationData)) {
      return;
    }

    EnumerationData enumerationData = (EnumerationData) first;

    // cancel returns false while the job is running; join then waits, so the old job cannot add
    // rows to the list after it is cleared.
    if (readEnumerationDetail != null) {
      if (readEnumerationDetail.cancel()) {
        // accepted cancellation
        // nothing to do
      } else {
        // job is now running.
        try {
          readEnumerationDetail.join();
        } catch (InterruptedException e) {
          LogManager.logError(e.getMessage(), e, getClass());
        }
      }
    }

    // initialize
    enumerations.clear();
    // The list is cleared before the item count is set to 0, and the sort marker is reset because
    // the new rows arrive unsorted.
    table.setItemCount(enumerations.size());
    table.clearAll();
    table.setSortDirection(SWT.NONE);

    // actual select the details
    readEnumerationDetail =
        new ReadEnumerationDetail(Messages.EnumerationDetailView_20, enumerationData);
    // The new job is scheduled only after the old one has stopped and the table has been reset.
    readEnumerationDetail.schedule();
  }

  /**
   * Completes a TableItem with its {@link EnumerationDetailData}..
   * 
   * @param item
   * @param enumerationDetailData 
   */
  protected void manageItem(final TableItem item, final EnumerationDetailData enumerationDetailData) {
    // The row is filled later on the UI thread, so an item that is disposed meanwhile is skipped.
    Display display = getDisplay();
    Runnable runnable = new Runnable() {

      @Override
      public void run() {
        // widget is disposed
        if (item.isDisposed()) {
          return;
        }
        item.setText(0, enumerationDetailData.getCode());
        item.setText(1, enumerationDetailData.getAscii());
        item.setText(2, enumerationDetailData.getText());
        item.setText(3, enumerationDetailData.getLanguageIndependentCode());

        // The data object is attached to the item so selection handlers can reach the row behind
        // it.
        item.setData(enumerationDetailData);
      };
    };
    display.asyncExec(runnable);
  }

  /**
   * Create a context menu.
   */
  private void hookContextMenu() {
    MenuManager menuMgr = new MenuManager();
    // The menu is emptied before each showing, so fillContextMenu rebuilds it every time.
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
   * Fill the context menu.
   * 
   * @param manager
   */
  protected void fillContextMenu(IMenuManager manager) {
    manager.add(optimizeColumnWidthsAction);
    // The "additions" separator is the standard slot where other plug-ins add their contributions.
    manager.add(new Separator("additions"));
  }

  /**
   * Create the toolbar.
   */
  private void createToolbar() {
    IToolBarManager itbm = getViewSite().getActionBars().getToolBarManager();
    itbm.add(optimizeColumnWidthsAction);
  }

  /**
   * Create actions used by the context menu and the toolbar.
   */
  public void createActions() {
    // The action gets the table and rowDescription so it can size every column, and it is built
    // after the table exists.
    this.optimizeColumnWidthsAction = new OptimizeColumnWidthsAction(table, rowDescription);
  }


  protected Display getDisplay() {
    // Display.getDefault is used because the job runs off the UI thread and has no widget to ask
    // for its display.
    return Display.getDefault();
  }

}
