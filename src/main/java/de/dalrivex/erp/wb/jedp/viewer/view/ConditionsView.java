/*
 * Lets the user set up a query on the table picked in TableView: criteria text with a history, an
 * and/or junction, a key, a start direction, an alive flag and row-wise reading. Listeners copy
 * each widget choice into the underscore fields. doSelection saves those fields as query
 * preferences per connection and table, and hands them to DataView as a QuerySettings. A TableView
 * selection refills the key and alive flag combos from the server, then restores the saved
 * settings. Settings can be exported to and imported from a key=value text file. In edit or diff
 * mode a background job first gathers extra field descriptions.
 */
package de.dalrivex.erp.wb.jedp.viewer.view;

import de.dalrivex.ceks.jedp.ConnectionLostException;
import de.dalrivex.ceks.jedp.EDPQuery;
import de.dalrivex.ceks.jedp.EDPSession;
import de.dalrivex.erp.wb.jedp.viewer.Activator;
import de.dalrivex.erp.wb.jedp.viewer.IconsAndFonts;
import de.dalrivex.erp.wb.jedp.viewer.PreferencesConstants;
import de.dalrivex.erp.wb.jedp.viewer.StatusLine;
import de.dalrivex.erp.wb.jedp.viewer.internal.LogManager;
import de.dalrivex.erp.wb.jedp.viewer.internal.ViewUtil;
import de.dalrivex.erp.wb.jedp.viewer.internal.i18n.Messages;
import de.dalrivex.erp.wb.jedp.viewer.utils.DBEDPUtils;
import de.dalrivex.erp.wb.jedp.viewer.utils.FieldData;
import de.dalrivex.erp.wb.jedp.viewer.utils.TableData;
import de.dalrivex.platform.ui.utils.WorkbenchHelper;
import de.dalrivex.tools.connector.edp.core.Connection;
import de.dalrivex.tools.connector.edp.exceptions.ConnectionException;
import de.dalrivex.tools.connector.edp.util.ConnectionUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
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
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

/**
 * Registers itself with StatusLine and ViewManager while its controls exist, and listens only to
 * selections coming from TableView.
 */
public class ConditionsView extends ViewPart implements ISelectionListener {

	private static final String LINE_SEPARATOR = "line.separator";
	private static final String HELP_VIEW_SELECT_BUTTON = "de.dalrivex.erp.wb.jedp.viewer.view.ConditionsView.select_button";
	private static final String HELP_CRITERIA_COMBO = "de.dalrivex.erp.wb.jedp.viewer.view.ConditionsView.krit_combo";
	public final static String ID_VIEW = "de.dalrivex.erp.wb.jedp.viewer.view.ConditionsView"; 
	
	/**
	 * Indices of the two entries added to andJunction; they equal the add positions, so a
	 * selection index can be compared to them directly.
	 */
	private static final int AndOrCombo_AND = 0;
	private static final int AndOrCombo_OR = 1;

	/**
	 * Indices of the two entries added to forward; index 0 stands for forward, which the listener
	 * and import turn into _forward true.
	 */
	private static final int sortCombo_ASCENDING = 0;
	private static final int sortCombo_DESCENDING = 1;

	private Combo krit = null;
	private Combo andJunction = null;
	private Combo forward = null;
	private Combo key = null;
	private Combo aliveFlag = null;
	private Button byRows = null;
	private Button select = null;
	
	/**
	 * Mirror of the widget state: listeners update these fields, selectionChanged and
	 * importQuerySettings set them together with the widgets, and doSelection reads only these
	 * fields, not the widgets.
	 */
	protected boolean _byRows = false;
	protected String _krit = "";
	protected boolean _andJunction = true;
	protected boolean _forward = true;
	/**
	 * _key holds the data stored under the selected key item, not its label: an empty string for
	 * the first, automatic entry, the key name otherwise.
	 */
	protected String _key = "";
	/**
	 * Index of the key item last chosen by the user or by import; -1 until then.
	 */
	protected int keyIndex = -1;
	protected int _aliveFlag = PreferencesConstants.PreferenceQueriesAliveFlag;
	
	protected Composite parent = null;
	
	/**
	 * Upper limit on the criteria history kept in the combo and in preferences, under
	 * PreferenceQueriesKeyConditions followed by 0 to 9.
	 */
	protected int maxKrit = 10;
	
	protected Color headerFieldColor = null;
	protected Color tableFieldColor = null;
	
	/**
	 * Table read from TableView at the start of doSelection; the additional-fields job reads it
	 * too, so it must be set before that job is scheduled.
	 */
	protected TableData selectedGroup = null;
	
	public static final int DESTINATION1 = 1;
	protected int table1DataSource = DESTINATION1;
	protected int table2DataSource = 2;
	
	private Action exportQuerySettingsAction = null;
	private Action importQuerySettingsAction = null;
	
	/**
	 * Standard destination view
	 */
	protected int standardView = DESTINATION1;
	
	/**
	 * Filled by SelectAdditionalFields in edit or diff mode and then passed into QuerySettings by
	 * doSelection.
	 */
	protected SelectAdditionalFields selectAdditionalFields = null;
	protected List<FieldData> additionalFields = null;
	

	@Override
	public void dispose() {
		// Undoes the three registrations made in createPartControl before the superclass disposes
		// the part.
		getViewSite().getPage().removeSelectionListener(TableView.ID_VIEW, this);
		StatusLine.removeView(this);
		ViewManager.removeView(this);
		super.dispose();
	}

	
	/* 
	 * The content of the view is organized as follows:
	 * - Label: Criteria
	 * - Combo: Already used criteria
	 * - Button: Select
	 * - Label: And / Or
	 * - Combo: And / Or
	 * - Label: Key criteria
	 * - Combo: Key criteria
	 * - Combo: Startpoint (forward / backward)
	 * - Label: Alive flag
	 * - Combo: Alive flag
	 * - Label: Fetch row-wise
	 * - Button: Retrieve row-by-row -> writes into _byRows
	 * 
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent) {
		this.parent = parent;
		
		// createToolbar adds the two action fields, so the actions must be created first.
		createActions();
		createToolbar();
		
		// Only selections from TableView reach selectionChanged through this listener.
		getViewSite().getPage().addSelectionListener(TableView.ID_VIEW, this);
		
		// The outer grid has one column, so the two rows built below stack vertically.
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		parent.setLayout(gridLayout);
		
		/* c1
		 * 
		 * -----------------------------------------------------
		 * | Criteria |  Already used criteria |       Select  |
		 * -----------------------------------------------------
		 */
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout();
		gl.numColumns = 1;
		composite.setLayout(gl);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		composite.setLayoutData(gd);
		
		Composite c1 = new Composite(composite, SWT.NONE);
		GridLayout gl1 = new GridLayout();
		gl1.numColumns = 3;
		c1.setLayout(gl1);
		GridData gd1 = new GridData(GridData.FILL_HORIZONTAL);
		c1.setLayoutData(gd1);
		
		Label label = new Label(c1, SWT.NONE);
		label.setText(Messages.DataView_111);
		
		krit = new Combo(c1, SWT.DROP_DOWN);
		GridData tmpGridData = new GridData(GridData.FILL_HORIZONTAL);
		krit.setLayoutData(tmpGridData);
		krit.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent se) {
				_krit = ((Combo)se.widget).getText();
			}
		});
		
		/*
		 * Select button
		 */
		select = new Button(c1, SWT.PUSH);
		select.setText(Messages.DataView_4);
		select.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent se) {				
				doSelection();
			}
		});
		
		/*
		 * c2
		 * |---------------|----------------|----------|----------------------|-------------------|
		 * | And / Or      | Key            | Startset |  alive/deleted flag  | data fetch mode   |
		 * |---------------|----------------|----------|----------------------|-------------------|
		 */
		Composite c2 = new Composite(composite, SWT.NONE);
		GridLayout gl2 = new GridLayout();
		// Nine columns hold, on one row, label and combo for and/or, label and combo for the key,
		// the unlabeled forward combo, label and combo for the alive flag, and label and checkbox
		// for row-wise reading.
		gl2.numColumns = 9;
		c2.setLayout(gl2);
		GridData gd2 = new GridData(GridData.FILL_HORIZONTAL);
		c2.setLayoutData(gd2);
		
		GridData tmpGridData1 = null;
		
		/*
		 * order conditions: and, or
		 */
		tmpGridData1 = new GridData();
		tmpGridData1.widthHint = 40;
		
		label = new Label(c2, SWT.NONE);
		label.setText(Messages.DataView_5);
		andJunction = new Combo(c2, SWT.DROP_DOWN | SWT.SINGLE | SWT.READ_ONLY);
		// The index argument places each entry at the position named by its constant.
		andJunction.add(Messages.DataView_6, AndOrCombo_AND);
		andJunction.add(Messages.DataView_7, AndOrCombo_OR);
		andJunction.select(AndOrCombo_AND);		
		andJunction.setLayoutData(tmpGridData1);
		andJunction.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent se) {
				_andJunction = (((Combo)se.widget).getSelectionIndex() == AndOrCombo_AND);
			}
		});
		
		/*
		 * key
		 */
		label = new Label(c2, SWT.NONE);
		label.setText(Messages.DataView_8);
		tmpGridData1 = new GridData();
		tmpGridData1.widthHint = 140;
		key = new Combo(c2, SWT.DROP_DOWN | SWT.SINGLE | SWT.READ_ONLY);
		key.setLayoutData(tmpGridData1);
		key.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent se) {
				// setKeyCombo stores data per item text, so the label is looked up to get the key
				// value: the automatic entry gives "", any other entry its own name.
				String tmp = ((Combo)se.widget).getItem(((Combo)se.widget).getSelectionIndex());
				_key = (String)se.widget.getData(tmp);
				keyIndex = ((Combo)se.widget).getSelectionIndex();
				
			}
		});

		/*
		 * forward
		 * backward
		 */
		tmpGridData1 = new GridData();
		tmpGridData1.widthHint = 80;
		forward = new Combo(c2, SWT.DROP_DOWN | SWT.SINGLE | SWT.READ_ONLY);
		forward.add(Messages.DataView_9, sortCombo_ASCENDING);
		forward.add(Messages.DataView_10, sortCombo_DESCENDING);
		forward.select(sortCombo_ASCENDING);
		forward.setLayoutData(tmpGridData1);
		forward.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent se) {
				if (((Combo)se.widget).getSelectionIndex() == sortCombo_ASCENDING)
					_forward = true;
				else
					_forward = false;
			}
		});
		
		/*
		 * 9 = all
		 */
		label = new Label(c2, SWT.NONE);
		label.setText(Messages.DataView_11);
		tmpGridData1 = new GridData();
		tmpGridData1.widthHint = 80;
		aliveFlag = new Combo(c2, SWT.DROP_DOWN | SWT.SINGLE | SWT.READ_ONLY);
		aliveFlag.setLayoutData(tmpGridData1);
		aliveFlag.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent se) {
				// setKeyTypeCombo stores an Integer under each label, 9 for the first entry, so
				// the cast holds for every item it adds.
				String key = ((Combo)se.widget).getItem(((Combo)se.widget).getSelectionIndex());
				_aliveFlag = (Integer)se.widget.getData(key); 
			}
		});
		
		/*
		 * Row wise
		 */
		label = new Label(c2, SWT.NONE);
		label.setText(Messages.DataView_12);
		
		byRows = new Button(c2, SWT.CHECK);
		byRows.setText("");
		byRows.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent se) {
				_byRows = ((Button)se.widget).getSelection();
			}
		});;
		
		// Registered only after all widgets exist; dispose removes both registrations.
		StatusLine.addView(this);
		ViewManager.addView(this);
		
		hookContextMenu();
		
		WorkbenchHelper.getWorkbench().getHelpSystem().setHelp(krit, HELP_CRITERIA_COMBO);
		WorkbenchHelper.getWorkbench().getHelpSystem().setHelp(select, HELP_VIEW_SELECT_BUTTON);
		
	}

	/*
	 * Setting the focus
	 */
	public void setFocus() {
		krit.setFocus();
	}
	
	
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager();
		// The menu is emptied before each showing and rebuilt by fillContextMenu.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				ConditionsView.this.fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(this.parent);
		parent.setMenu(menu);
	}

	protected void fillContextMenu(IMenuManager manager) {
		// Other plug-ins can contribute their actions here
		manager.add(this.exportQuerySettingsAction);
		manager.add(this.importQuerySettingsAction);
		manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
	}
	
	
	/**
	 *  Create the toolbar
	 */
	private void createToolbar()
	{
		IToolBarManager manager = getViewSite().getActionBars().getToolBarManager();
		
		// Add the toolbar items
		manager.add(exportQuerySettingsAction);
		manager.add(importQuerySettingsAction);
	}

	/**
	 * Create all actions of this view
	 */
	public void createActions()
	{
		exportQuerySettingsAction = new Action(Messages.DataView_21, IconsAndFonts.getImageDescriptor(IconsAndFonts.IMG_EXPORT))
		{
			@Override
			public void run()
			{
				exportQuerySettings();
			}
		};
		exportQuerySettingsAction.setToolTipText(Messages.DataView_21);
		
		importQuerySettingsAction = new Action(Messages.DataView_24, IconsAndFonts.getImageDescriptor(IconsAndFonts.IMG_IMPORT))
		{
			@Override
			public void run()
			{
				importQuerySettings();
			}
		};
		importQuerySettingsAction.setToolTipText(Messages.DataView_24);
	}


	/**
	 * Sets the destination returned by getDestinationView; it is DESTINATION1 until changed.
	 */
	protected void setStandardDatavView(int standardView) {
		this.standardView = standardView;
	}
	
	public int getDestinationView() {
		return standardView;
	}
	
	
	protected IWorkbenchPage getPage()
	{
		return getSite().getPage();
	}
	
	/**
	 * Looks up TableView through ViewUtil from this view's site and returns its selected table, or
	 * null when the view is not found.
	 */
	protected TableData getTableData() {
		TableData tableData = null;
		//view
		TableView view = (TableView) ViewUtil.getView(getViewSite(), TableView.ID_VIEW);
		if (view != null) {
			tableData = view.getSelectedTable();
		}
		return tableData;
	}
	
	/**
	 * Runs the query: reads the table and the checked fields, loads additional fields in edit or
	 * diff mode, stores the settings and starts the selection in DataView. All steps run on the
	 * caller's thread, and the join below blocks it until the job ends.
	 */
	public void doSelection() {
		
		selectedGroup = null;
		
		//current page
		IWorkbenchPage activePage = WorkbenchHelper.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		TableView view = (TableView) activePage.findView(TableView.ID_VIEW);
		if (view != null) {
			selectedGroup = view.getSelectedTable();
		}
		
		if (selectedGroup == null) {
			MessageDialog.openError(getSite().getShell(), Messages.data_explorer_title, Messages.ConditionsView_no_table_selected);
			return;
		}
		
		Connection connectionData  = ConnectionUtils.getDefaultConnection();
		// Without FieldView the query runs with an empty field list.
		List<FieldData> fields = Collections.emptyList();
		
		FieldView fieldview = (FieldView) activePage.findView(FieldView.ID_VIEW);
		if (fieldview != null) {
			fields = fieldview.getCheckedFields();
		}
		
		/*
		 * Only in edit or diff mode: reading details of additional fields
		 */
		if (Activator.getDefault().getPreferenceStore().getBoolean(PreferencesConstants.PreferenceID_EditMode) || Activator.getDefault().getPreferenceStore().getBoolean(PreferencesConstants.PreferenceID_DiffMode)) {
			try {
				// On ConnectionException the error is only logged and the job is built with
				// whatever the session field holds; the job returns CANCEL when that is null.
				session = connectionData.requestEDPSession();
			} catch (ConnectionException e) {
				LogManager.logError(e.getMessage(), e, this.getClass());
			}
			selectAdditionalFields = new SelectAdditionalFields(Messages.ConditionsView_27, session);
			selectAdditionalFields.schedule();
			
			try {
				// join waits for the job so that additionalFields is complete before QuerySettings
				// is built; the session is released only after that.
				selectAdditionalFields.join();
			} catch (InterruptedException e) {
				LogManager.logError(e.getMessage(), e, this.getClass());
			}
			DBEDPUtils.releaseSession(session);
		}
		
		
		String fieldList = "";
		// Joins field ids with FieldListSeparator and no trailing separator: ids a, b and c give
		// a, separator, b, separator, c.
		for(int j = 0; j < fields.size(); j++) {
			fieldList += fields.get(j).id + (j < (fields.size()-1) ? PreferencesConstants.FieldListSeparator : "");
		}
				
				
		/*
		 * Save Criterias to preferences
		 */
		manageKrit(_krit);
		// Settings go under a node named after the default connection and, below it, a node per
		// table number.
		Preferences prefs = Activator.getQueryPreferences().node(connectionData.getName()).node(selectedGroup.num);
		prefs.put(PreferencesConstants.PreferenceQueriesKeyKey, _key);
		prefs.put(PreferencesConstants.PreferenceQueriesKeyConditions, _krit);
		prefs.putBoolean(PreferencesConstants.PreferenceQueriesKeyByRows, _byRows);
		prefs.putInt(PreferencesConstants.PreferenceQueriesKeyAliveFlag, _aliveFlag);
		prefs.putBoolean(PreferencesConstants.PreferenceQueriesKeyForward, _forward);
		prefs.putBoolean(PreferencesConstants.PreferenceQueriesKeyAndJunction, _andJunction);
		prefs.put(PreferencesConstants.PreferenceQueriesKeyFieldNames, fieldList);
		int datasetSize = Activator.getDefault().getPreferenceStore().getInt(PreferencesConstants.PreferenceID_DataSet);
		// read parameters
		QuerySettings querySettings = new QuerySettings(_key, _krit, _byRows, _aliveFlag, _forward,_andJunction, 0, datasetSize, selectedGroup, fields, additionalFields);
		
		//open the data view
		DataView dataView = (DataView)ViewManager.getView(DataView.ID_VIEW);
		// showView creates the view and ViewManager is asked again; when it still returns null,
		// startSelection is skipped and nothing is reported.
		if(dataView == null){
			try {
				this.getPage().showView(DataView.ID_VIEW);
				dataView = (DataView)ViewManager.getView(DataView.ID_VIEW);
			} catch (PartInitException e) {
				LogManager.logError(e.getMessage(), e, this.getClass());
			}
		}
		
		if(dataView != null)
			dataView.startSelection(querySettings);
		
	}
	
	
	
	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		
		// A null part passes the check; any other part must be TableView.
		if (part != null && !part.getSite().getId().equals(TableView.ID_VIEW)) {
			return ;
		}
		
		Object first = null;
		if (selection instanceof IStructuredSelection) {
			first = ((IStructuredSelection) selection).getFirstElement();
		}		
		
		// Also returns for empty selections, where first stays null.
		if (!(first instanceof TableData)) {
			return;
		}
		
		try {
			selectionChanged((TableData) first);
		} catch (ConnectionException e) {
			LogManager.logError(e.getMessage(), e, this.getClass());
		}
	}

	
	/**
	 * Refills the key and alive flag combos from the server for the given table, then restores the
	 * saved settings for it or resets everything to defaults.
	 */
	protected void selectionChanged(TableData tableData) throws ConnectionException {
		
		Connection connection = ConnectionUtils.getDefaultConnection();
		if (connection == null) {
			return ;
		}
		
		EDPSession session = null;
		EDPQuery query = null;
		
		try {
			session = connection.requestEDPSession();

			if (session == null) {
				return ;
			}
			
			query = session.createQuery();
			if (query == null) {
				return ;
			}

			// keyMap is keyed by record position, so iterating the TreeMap keeps the server's
			// order of keys. storageTypeMap is keyed by the text of field 10: a repeated id keeps
			// the last field 3 value, and ids sort as strings, so 1, 10, 2 come in that order.
			TreeMap<Integer, String> keyMap = new TreeMap<Integer, String>();
			TreeMap<String,String> storageTypeMap = new TreeMap<String,String>();

			
			int i = 0;
			query.getKeyNames(tableData.num);
			while (query.getNextRecord()) {
				keyMap.put(i, query.getField(1));
				String storageTypeId = query.getField(10);
				String storageTypeString = query.getField(3);
				storageTypeMap.put(storageTypeId, storageTypeString);
				i++;
			}
			
			// Both calls reset _key and _aliveFlag, which the code below sets again.
			setKeyCombo(keyMap);
			setKeyTypeCombo(storageTypeMap);
			
			Connection connectionData = tableData.connection;
			if (connectionData == null) {
				return ;
			}
			
			// Saved settings are looked up under the table's own connection name; a missing node
			// for either the connection or the table means defaults.
			if (!Activator.getQueryPreferences().nodeExists(connectionData.getName()) 
					|| 
				!Activator.getQueryPreferences().node(connectionData.getName()).nodeExists(tableData.num)) {
				_key = "";
				_krit = "";
				_byRows = false;
				_aliveFlag = PreferencesConstants.PreferenceQueriesAliveFlag;
				_forward = true;
				_andJunction = true;

				// Index 0 is the automatic key and the first alive flag entry, as added by the two
				// fill methods.
				key.select(0);
				krit.removeAll();
				byRows.setSelection(false);
				forward.select(sortCombo_ASCENDING);
				aliveFlag.select(0);
				andJunction.select(AndOrCombo_AND);
			} else {
				
				Preferences prefs = Activator.getQueryPreferences().node(connectionData.getName()).node(tableData.num);
				_key = prefs.get(PreferencesConstants.PreferenceQueriesKeyKey, PreferencesConstants.PreferenceQueriesKey);
				_krit = prefs.get(PreferencesConstants.PreferenceQueriesKeyConditions, PreferencesConstants.PreferenceQueriesKrit);
				_byRows = prefs.getBoolean(PreferencesConstants.PreferenceQueriesKeyByRows, PreferencesConstants.PreferenceQueriesByRows);
				_aliveFlag = prefs.getInt(PreferencesConstants.PreferenceQueriesKeyAliveFlag, PreferencesConstants.PreferenceQueriesAliveFlag);
				_forward = prefs.getBoolean(PreferencesConstants.PreferenceQueriesKeyForward, PreferencesConstants.PreferenceQueriesForward);
				_andJunction = prefs.getBoolean(PreferencesConstants.PreferenceQueriesKeyAndJunction, PreferencesConstants.PreferenceQueriesAndJunction);
				
				//select (key)
				for (i = 0;i < this.key.getItemCount();i++) {
					if (this.key.getItem(i).equals(_key)) {
						this.key.select(i);
						break;
					}
				}
				
				//criteria
				List<String> krits = new ArrayList<String>();
				// Reads history entries 0, 1, 2 and so on up to maxKrit and stops at the first
				// gap, so entries after a missing index are not loaded.
				for (i=0;i < maxKrit;i++) {
					String tmp = prefs.get(PreferencesConstants.PreferenceQueriesKeyConditions + i, null);
					if (tmp == null) {
						break;
					}
					krits.add(tmp);
				}
				manageKritCombo(krits);
				
				byRows.setSelection(_byRows);
				
				// Compares the stored int with each item's Integer data; with no match, index 0
				// from setKeyTypeCombo stays.
				for (i = 0;i < aliveFlag.getItemCount();i++) {
					if (Integer.valueOf(_aliveFlag).equals(aliveFlag.getData(aliveFlag.getItem(i)))) {
						aliveFlag.select(i);
						break;
					}
				}
				
				if (_forward) {
					forward.select(sortCombo_ASCENDING);
				} else {
					forward.select(sortCombo_DESCENDING);
				}
				
				if (_andJunction) {
					andJunction.select(AndOrCombo_AND);
				} else {
					andJunction.select(AndOrCombo_OR);
				}
				
			}
			
		}  catch (BackingStoreException e) {
			LogManager.logError(e.getMessage(), e, this.getClass());
		} catch (ConnectionLostException e) {
			LogManager.logError(e.getMessage(), e, this.getClass());
		} catch (Throwable e) {
			LogManager.logError(e.getMessage(), e, this.getClass());
		} finally {
			// The finally block also runs on the early returns above, so the query is broken off
			// and the session released on those paths too.
			try {
				if (query != null) {
					query.breakQuery();
				}
			} catch (ConnectionLostException e) {
				LogManager.logError(e.getMessage(), e, this.getClass());
			}
			
			DBEDPUtils.releaseSession(session);
		}
		
	}
	

	/**
	 * Combobox Keys
	 * @param map
	 */
	public void setKeyCombo(TreeMap<Integer,String> map) {
		
		// Data is attached per item text with setData(String, Object), which the key listener
		// reads back by label.
		key.removeAll();
		
		String auto = Messages.DataView_32;
		key.add(auto);
		key.setData(auto, "");
		
		Iterator<Integer> iter = map.keySet().iterator();
		while (iter.hasNext()) {
			Integer keyInteger = iter.next();
			String name = map.get(keyInteger);
			key.add(name);
			key.setData(name, name);
		}
		
		// One extra row for the automatic entry, so every item fits in the list.
		key.setVisibleItemCount(map.size()+1);
		key.select(0);
		
		// Matches index 0, whose data is the empty string.
		_key = "";
	}
	
	/**
	 * Combobox storage types
	 * @param map
	 */
	public void setKeyTypeCombo(TreeMap<String,String> map) {
		aliveFlag.removeAll();
		
		String alle = Messages.DataView_35;
		aliveFlag.add(alle);
		aliveFlag.setData(alle, 9);
		
		String key = null;
		String name = null;
		Integer data = null;
		Iterator<String> iter = map.keySet().iterator();
		while (iter.hasNext()) {
			key = iter.next();
			name = map.get(key);
			
			try {
				// Keys that do not parse as integers, such as A, are skipped, so every item
				// carries Integer data as the alive flag listener and import expect.
				data = Integer.valueOf(key);
			} catch (NumberFormatException e) {				
				continue;
			}
				
			aliveFlag.add(name);
			aliveFlag.setData(name, data);
		}
		
		aliveFlag.select(0);
		_aliveFlag = PreferencesConstants.PreferenceQueriesAliveFlag;
	}
	
	
	/**
	 * Managing of criteria in a combobox
	 */
	protected void manageKrit(String text) {
		
		/*
		 * Move the criterion to the top of the list, without duplicates
		 */
		List<String> elements = new ArrayList<String>();
		// Example: items x, y, z and text y give y, x, z; a new text w gives w, x, y, z.
		String[] comboArray = krit.getItems();
		for (int i=0;i<comboArray.length;i++) {
			if (!comboArray[i].equals(text)) {
				elements.add(comboArray[i]);
			}
		}
		elements.add(0, text);
		
		TableData tableData = this.getTableData();
			
		EDPSession session = null;
		try {
			Connection connection = ConnectionUtils.getDefaultConnection();
			if (connection == null) {
				// Without a default connection or session the method returns before the history is
				// stored or shown.
				return;
			}
				
			session = connection.requestEDPSession();
			if (session == null) {
				return;
			}

			Preferences prefs = Activator.getQueryPreferences().node(connection.getName()).node(tableData.num);
			// All maxKrit keys are removed first, so a shorter history leaves no old entries in
			// the slots above it.
			for (int i=0;i < maxKrit;i++) {
				prefs.remove(PreferencesConstants.PreferenceQueriesKeyConditions + i);
			}
				
			// Caps the history at maxKrit: with 12 elements only the first 10 are stored and
			// shown.
			int max = (elements.size() > maxKrit ? maxKrit : elements.size());
			List<String> krits = new ArrayList<String>();
			for (int i=0;i < max;i++) {
				String tmp = elements.get(i);
				krits.add(tmp);
				prefs.put(PreferencesConstants.PreferenceQueriesKeyConditions + i, tmp);
			}
						
			manageKritCombo(krits);
			connection.release(session);		
		} catch (ConnectionException e) {
			LogManager.logError(e.getMessage(), e, this.getClass());
		}
	}

	/**
	 * Criteria in a combobox
	 * @param krits
	 */
	protected void manageKritCombo(List<String> krits)
	{
		// Replaces all items; select(0) shows the newest entry and is ignored by SWT when the list
		// is empty.
		krit.removeAll();
		for (int i=0;i < krits.size();i++) {
			krit.add(krits.get(i));
		}
		krit.setVisibleItemCount(krit.getItemCount());
		krit.select(0);
	}


	/**
	 * Exporting the query settings
	 */
	protected void exportQuerySettings()
	{
		
		//get table data
		TableData tableData = this.getTableData();
		// Without a selected table there is no name for the file, so an error is shown.
		if (tableData == null) {
			MessageDialog.openError(getSite().getShell(), Messages.data_explorer_title, Messages.DataView_43);
			return;
		}
		
		//path
		Preferences prefs = Activator.getPreferences();
		String path = prefs.get(PreferencesConstants.PreferenceGeneralQuerySettingsPath, "");
		
		//filename
		String exportFile = tableData.name.replaceAll(":", "_");
		File file = new File(path, exportFile + ".qs");
		
		//display file dialogue
		FileDialog dialog = new FileDialog(parent.getShell(), SWT.SAVE);
		dialog.setFileName(file.getAbsolutePath());
		dialog.setFilterNames(new String[]{Messages.DataView_48, Messages.DataView_49}); //file type
		dialog.setFilterExtensions(new String[]{"*.qs","*.*"}); //file extension
		String fileName = dialog.open();
		
		//defined file
		if(fileName == null || fileName.equals(""))
			return;
		
		try
		{
			//export file
			file = new File(fileName);
			
			//set path
			path = file.getParent();
			// The chosen folder becomes the default for the next export or import.
			prefs.put(PreferencesConstants.PreferenceGeneralQuerySettingsPath, path);
			
			String tmp = "";
			
			//table id
			tmp = "database=" + tableData.num;
			
			try(final OutputStream os = new FileOutputStream(file, false);) {
				// Lines end with the platform line separator, and getBytes uses the platform
				// default charset.
				os.write((tmp + System.getProperty(LINE_SEPARATOR)).getBytes());
				tmp = "";
				
				//current FieldView instance
				FieldView fieldView = (FieldView)ViewManager.getView(FieldView.ID_VIEW);
				// The database line is already written. If the FieldView is missing, the file keeps
				// only that line and the error is shown.
				if(fieldView == null){
					MessageDialog.openError(getSite().getShell(), Messages.data_explorer_title, Messages.AssignmentExpertView_error_field_view_not_open);
					return;
				}
				
				//view
				List<FieldData> fields = null;
				FieldView fieldview = (FieldView) ViewUtil.getView(getViewSite(), FieldView.ID_VIEW);
				if (fieldview != null) {
					fields = fieldview.getCheckedFields();
				}
				
				if(fields != null){
					for(int i = 0; i < fields.size(); i++){
						// Field names, not ids, are joined with commas; importQuerySettings splits
						// them on commas and passes them to FieldView.checkFields.
						tmp += fields.get(i).name + (i < fields.size()-1 ? "," : "");
					}
					
					tmp = "fieldNames=" + tmp;
					os.write((tmp + System.getProperty(LINE_SEPARATOR)).getBytes());
					
					//keys
					tmp = "key=" + key.getText();
					os.write((tmp + System.getProperty(LINE_SEPARATOR)).getBytes());
					
					//query conditions
					tmp = "krit=" + krit.getText();
					os.write((tmp + System.getProperty(LINE_SEPARATOR)).getBytes());
					
					//row-wise reading
					tmp = "byRows=" + byRows.getSelection();
					os.write((tmp + System.getProperty(LINE_SEPARATOR)).getBytes());
					
					//alive records flag
					tmp = "aliveFlag=" + aliveFlag.getText();
					os.write((tmp + System.getProperty(LINE_SEPARATOR)).getBytes());
					
					//forward (0) or back
					tmp = "forward=" + forward.getText();
					os.write((tmp + System.getProperty(LINE_SEPARATOR)).getBytes());
					
					//And (0) or OR (1)
					tmp = "andJunction=" + andJunction.getText();
					os.write((tmp + System.getProperty(LINE_SEPARATOR)).getBytes());
					
					//close
					os.flush();
					os.close();
				}
			}
			
		}
		catch(IOException e)
		{
			LogManager.logError(e.getMessage(), e, this.getClass());
		}
	}


	/**
	 * Importing the query settings
	 */
	protected void importQuerySettings()
	{
		int i;
		//get path
		Preferences prefs = Activator.getPreferences();
		String path = prefs.get(PreferencesConstants.PreferenceGeneralQuerySettingsPath, "");
		
		//display file dialogue
		FileDialog dialog = new FileDialog(parent.getShell(), SWT.OPEN);
		// The dialog starts in the folder stored by the last export or import.
		dialog.setFileName((new File(path, "/")).getAbsolutePath());
		dialog.setFilterNames(new String[]{Messages.DataView_48, Messages.DataView_49}); //file type
		dialog.setFilterExtensions(new String[]{"*.qs","*.*"}); //file extension
		String fileName = dialog.open();
		
		//defined file
		if(fileName == null || fileName.equals(""))
			return;
		
		//read file; the reader is closed on every path
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(fileName))))) {

			String database = null;
			String[] fields = null;
			String key = null;
			String criteria = null;
			Boolean byRows = null;
			String aliveFlag = null;
			String forward = null;
			String andJunction = null;

			// Later lines with the same name overwrite earlier ones; lines with unknown names are
			// ignored.
			for (String str; (str = br.readLine()) != null;) {
				
				if (str.equals("") || str.startsWith("#"))
					continue;
				
				// A value may be empty, as in "fieldNames=" when no field was checked.
				String[] array = str.split("=", 2);
				
				// The split limit of 2 keeps any further = in the value, so krit=a=1 gives the
				// name krit and the value a=1.
				if (array[0].equals("database")) //TABLE
					database = array[1];
				
				if (array[0].equals("fieldNames")) { //FIELD_LIST
					fields = array[1].split(",");
				}
				
				if (array[0].equals("key")) //key
					key = array[1];
				
				if (array[0].equals("krit")) //criteria
					criteria = str.substring(str.indexOf("=")+1);
				
				if (array[0].equals("byRows")) //by rows
					byRows = Boolean.valueOf(array[1]);
				
				if (array[0].equals("aliveFlag")) //flag
					aliveFlag = array[1];
				
				if (array[0].equals("forward")) //forward
					forward = array[1];
				
				if (array[0].equals("andJunction")) //And or Or Junction
					andJunction = array[1];
			}
			
			br.close();
			
			//set data base
			if(database != null)
			{
				// Selects the table by its number in TableView; nothing happens when that view is
				// not registered.
				TableView tableView = (TableView) ViewManager.getView(TableView.ID_VIEW);
				if(tableView != null) {
					tableView.setSelection(database);
				}
			}
			
			//check fields
			if(fields != null)
			{
				//set fields
				FieldView fieldView = (FieldView)ViewManager.getView(FieldView.ID_VIEW);
				if(fieldView != null){
					fieldView.checkFields(fields);
				}
			}
			
			//set key
			if(key != null)
			{
				// indexOf looks up by label; a label missing from the combo leaves the key
				// unchanged.
				i = this.key.indexOf(key);
				if(i != -1) {
					this.key.select(i);
					_key = (String)this.key.getData(key);
					keyIndex = i;
				}
			}
			
			//set criteria
			if(criteria != null)
			{
				List<String> krits = new ArrayList<String>();
				// The imported criteria replaces the whole history in the combo; preferences are
				// not touched until the next doSelection.
				krits.add(criteria);
				
				manageKritCombo(krits);
			}
			
			//set row-wise
			if(byRows != null) {
				this.byRows.setSelection(byRows);
				_byRows = byRows;
			}
			
			//set alive flag
			if(aliveFlag != null)
			{
				i = this.aliveFlag.indexOf(aliveFlag);
				if(i != -1) {
					this.aliveFlag.select(i);
					_aliveFlag = (Integer)this.aliveFlag.getData(aliveFlag);
				}
			}
			
			//set forward
			if(forward != null)
			{
				i = this.forward.indexOf(forward);
				if(i != -1) {
					this.forward.select(i);
					// Position 0 is the ascending entry, which means forward.
					_forward = (i == sortCombo_ASCENDING);
				}
			}
			
			//set and or
			if(andJunction != null)
			{
				i = this.andJunction.indexOf(andJunction);
				if(i != -1) {
					this.andJunction.select(i);
					_andJunction = (i == AndOrCombo_AND);
				}
			}
		} catch (IOException e) {
			LogManager.logError(e.getMessage(), e, this.getClass());
		}
	}
	
	
	/**
	 * Session used by doSelection for the additional-fields job; it is requested and released
	 * there.
	 */
	private EDPSession session;
	
	

	/**
	 * Job that reads the field descriptions of selectedGroup through the given session and stores
	 * those with a non-zero length in additionalFields. It does not release the session;
	 * doSelection does that after join.
	 */
	private class SelectAdditionalFields extends Job {
		
		private static final String SUFFIX_REF = "(ref)";
		private static final String ID = "id";
		private static final String TABNR = "tabnr";
		private EDPSession session;
		
		public SelectAdditionalFields(String name, EDPSession session) {
			super(name);
			this.session = session;
		}

		public IStatus run(IProgressMonitor monitor) {

			
			if (selectedGroup == null) {
				return new Status(IStatus.CANCEL, Activator.getPluginId(), IStatus.CANCEL, Messages.defaults_44, null);
			}
			
			if (session == null) {
				return new Status(IStatus.CANCEL, Activator.getPluginId(), IStatus.CANCEL, Messages.defaults_44, null);
			}
			
			EDPQuery query = session.createQuery();

			
			// The list is replaced at each run before the query, so a cancelled or failed run
			// leaves only the fields read so far.
			additionalFields = new ArrayList<FieldData>();
			
			try {
				if (Activator.getDefault().getPreferenceStore().getBoolean(PreferencesConstants.PreferenceID_EditMode) || Activator.getDefault().getPreferenceStore().getBoolean(PreferencesConstants.PreferenceID_DiffMode)) {
					// The field spec is built by plain concatenation: 0:id(ref), plus
					// ,1:id(ref),1:tabnr(ref),1:zn when the table flag is 1.
					query.getFieldNames(selectedGroup.num, "0:" + ID + SUFFIX_REF + (selectedGroup.tableflag.equals("1") ? ",1:" + ID + SUFFIX_REF + ",1:" + TABNR + SUFFIX_REF + ",1:zn" : ""));
				}
				
				if (monitor.isCanceled()) {
					return new Status(IStatus.CANCEL, Activator.getPluginId(), IStatus.CANCEL, Messages.ConditionsView_6, null);
				}
				
				while (query.getNextRecord()) {
					
					// Cancel is checked once per record; the query is broken off here and again in
					// finally.
					if (monitor.isCanceled()) {
						// Abbruch behandeln
						query.breakQuery();
						return new Status(IStatus.CANCEL, Activator.getPluginId(), IStatus.CANCEL, Messages.ConditionsView_6, null);
					}
					
					String id = query.getField(1);
					//additional fields are only needed in EditMode and DiffMode
					
					if (id.equals(ID) || id.equals(TABNR)) id += SUFFIX_REF; 						
					
					// Record columns are passed in the order the FieldData constructor takes them,
					// not in column order: 5 comes before 4 and 13 before 12, and the last flag is
					// false.
					FieldData field = new FieldData(null, id, query.getField(2), query.getField(3), query.getField(5), query.getField(4), query.getField(6), query.getField(7), query.getField(13), query.getField(12), query.getField(8), query.getField(10), query.getField(11),
							query.getField(9),
							false);

					// A length that is not a number throws NumberFormatException, which the catch
					// below logs, ending the loop with the fields gathered so far.
					if (Integer.parseInt(field.length) != 0) { //only fields with a length
						 additionalFields.add(field);
					}
				}
				
				
			} catch (Exception e) {
				LogManager.logError(e.getMessage(), e, this.getClass());
			} finally {
				try {
					// A return in finally wins over any return above, so a lost connection here
					// turns even a cancel or success into a CANCEL status.
					query.breakQuery();
				} catch (ConnectionLostException e) {
					return new Status(IStatus.CANCEL, Activator.getPluginId(), IStatus.CANCEL, "123", null);
				}
			}
			
			// OK is also returned after an exception in the loop has been logged.
			return new Status(IStatus.OK, Activator.getPluginId(), IStatus.OK, Messages.ConditionsView_15, null);
		}
		
	}
	
}
