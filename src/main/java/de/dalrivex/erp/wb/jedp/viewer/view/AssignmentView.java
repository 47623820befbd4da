/*
 * Builds a tree of the fields of the table selected in the table view, loads deeper levels only
 * when a node is opened, and hands the reference path of a chosen node to the field view. A table
 * view selection, or either toolbar action, calls init. init clears the tree, reads the table name
 * into a root item and calls insertFields for its fields. insertFields runs again for each sub
 * item that still holds a placeholder child when it is expanded or selected. Each item carries
 * reference, description, database and group-flag strings as widget data, and getReferenceString
 * joins an item's string with its parent's to form the path.
 */
package de.dalrivex.erp.wb.jedp.viewer.view;

import de.dalrivex.ceks.jedp.EDPEKSArtInfo;
import de.dalrivex.ceks.jedp.EDPQuery;
import de.dalrivex.ceks.jedp.EDPSession;
import de.dalrivex.ceks.jedp.EDPTools;
import de.dalrivex.ceks.jedp.InvalidQueryException;
import de.dalrivex.erp.wb.jedp.viewer.Activator;
import de.dalrivex.erp.wb.jedp.viewer.IconsAndFonts;
import de.dalrivex.erp.wb.jedp.viewer.PreferencesConstants;
import de.dalrivex.erp.wb.jedp.viewer.StatusLine;
import de.dalrivex.erp.wb.jedp.viewer.internal.IColumnListener;
import de.dalrivex.erp.wb.jedp.viewer.internal.LogManager;
import de.dalrivex.erp.wb.jedp.viewer.internal.TreeColumnListener;
import de.dalrivex.erp.wb.jedp.viewer.internal.i18n.Messages;
import de.dalrivex.erp.wb.jedp.viewer.utils.DBEDPUtils;
import de.dalrivex.erp.wb.jedp.viewer.utils.TableData;
import de.dalrivex.tools.connector.edp.core.Connection;
import de.dalrivex.tools.connector.edp.exceptions.ConnectionException;
import de.dalrivex.tools.connector.edp.util.ConnectionUtils;
import de.dalrivex.tools.edp.api.EDPUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TreeAdapter;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

/**
 * View showing the reference fields of the table selected in the table view as a tree.
 * Sub items of a reference are loaded lazily; selecting an entry by double click or
 * enter appends its reference to the field view.
 */

public class AssignmentView extends ViewPart implements ISelectionListener,IColumnListener {

	/**
	 * Field names handled specially in insertFields: id is never listed, sn only while all fields
	 * are shown, and neither of them gets sub items.
	 */
	private static final String SN = "sn";//$NON-NLS-1$
	private static final String ID = "id";//$NON-NLS-1$
	public static final String ID_VIEW = "de.dalrivex.erp.wb.jedp.viewer.view.AssignmentView";//$NON-NLS-1$
	
	/**
	 * Keys of the strings stored on tree items with setData; getReferenceString and the tree
	 * listeners read them back.
	 */
	private static final String DATABASE_KEY = "database";
	private static final String REFERENCE_KEY = "reference";
	private static final String GROUPFLAG_KEY = "groupflag";
	private static final String DESCRIPTION_KEY = "description";

	protected Tree tree = null;

	// Root item of the tree
	private TreeItem mainItem = null;

	// Build in actions for convenience settings
	private Action loadAction = null;
	private Action viewTypeAction = null;

	/**
	 * Set to this view in createPartControl so the anonymous listeners can pass it to StatusLine.
	 */
	protected ViewPart viewPart = null;
	protected Display display = null;
	protected Color headerFieldColor = null;
	protected Color tableFieldColor = null;
	
	protected Image fieldImage=null;
	protected Image assignmentImage=null;
	protected Image tableImage=null;
	
	/**
	 * Set by init to the default connection; insertFields fetches its own connection and session.
	 */
	protected Connection connection = null;
	
	/**
	 * Whenever one of the nine colour preferences changes, this reloads the shared colour values
	 * and then recreates this view's header and table colours.
	 */
	IPropertyChangeListener preferenceListener = new IPropertyChangeListener() {
		
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			if (event.getProperty().equals(PreferencesConstants.PreferenceID_HeaderFieldColor_r) ||
					event.getProperty().equals(PreferencesConstants.PreferenceID_HeaderFieldColor_g) ||
							event.getProperty().equals(PreferencesConstants.PreferenceID_HeaderFieldColor_b) ||
									event.getProperty().equals(PreferencesConstants.PreferenceID_TableFieldColor_r) ||
											event.getProperty().equals(PreferencesConstants.PreferenceID_TableFieldColor_g) ||
													event.getProperty().equals(PreferencesConstants.PreferenceID_TableFieldColor_b) ||
															event.getProperty().equals(PreferencesConstants.PreferenceID_HighlightColumnColor_r) ||
																	event.getProperty().equals(PreferencesConstants.PreferenceID_HighlightColumnColor_g) ||
																			event.getProperty().equals(PreferencesConstants.PreferenceID_HighlightColumnColor_b)) {
				de.dalrivex.erp.wb.jedp.viewer.utils.ColorManager.manageColors();
				initColors();
			}
		}
	};
		
	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
		// Added here and removed in dispose, so colour changes reach the view for its whole
		// lifetime.
		Activator.getDefault().getPreferenceStore().addPropertyChangeListener(preferenceListener);
	}
	@Override
	public void dispose() {		
		// Undoes each registration made in init and createPartControl and disposes the two colours
		// this view created, all before the part itself is disposed.
		getViewSite().getPage().removeSelectionListener(TableView.ID_VIEW, this);
		Activator.getDefault().getPreferenceStore().removePropertyChangeListener(preferenceListener);
		if (headerFieldColor != null) {
			headerFieldColor.dispose();
		}
		if (tableFieldColor != null) {
			tableFieldColor.dispose();
		}
		StatusLine.removeView(this);
		ViewManager.removeView(this);
		super.dispose();
	}

	/**
	 * Create the actions, the toolbar and the tree with its columns and listeners.
	 */
	@Override
	public void createPartControl(Composite parent) {
		viewPart = this;
		// The actions must exist before the toolbar adds them and before insertFields reads the
		// check state of viewTypeAction.
		createActions();
		createToolbar();
		// initColors needs display, so display is set first, and manageColors fills the shared
		// colour values before initColors turns them into Color objects.
		display = getSite().getShell().getDisplay();
		
		de.dalrivex.erp.wb.jedp.viewer.utils.ColorManager.manageColors();
		initColors();
		// Registered with the table view's ID, so only selections made there reach
		// selectionChanged.
		getViewSite().getPage().addSelectionListener(TableView.ID_VIEW,this);
		
		// create the tree now
		tree = new Tree(parent, SWT.SINGLE);
		tree.setHeaderVisible(true);
		
		// Each column's width is read from the preference node settings/views/<view id> under the
		// column's display name, defaulting to 150. Each column is also tagged with the view ID
		// and its name for the shared resize listener.
		TreeColumnListener columnListener = new TreeColumnListener(tree,Activator.getPreferences());
		String node="settings/views/"+ID_VIEW;//$NON-NLS-1$
		int width=150;
		TreeColumn column1 = new TreeColumn(tree, SWT.LEFT);
		String name=Messages.AssignmentView_6;
		column1.setText(name);
		width=Activator.getPreferences().node(node).getInt(name,150);
		column1.setWidth(width);
		column1.setData(KEY_VIEWNAME, ID_VIEW);
		column1.setData(KEY_COLUMN, name);
		column1.addListener(SWT.Resize,columnListener);	
		TreeColumn column2 = new TreeColumn(tree, SWT.CENTER);
		name=Messages.AssignmentView_5;
		column2.setText(name);
		width=Activator.getPreferences().node(node).getInt(name,150);
		column2.setWidth(width);
		column2.setData(KEY_VIEWNAME, ID_VIEW);
		column2.setData(KEY_COLUMN, name);
		column2.addListener(SWT.Resize,columnListener);	

	    // Lazy loading: a node whose only child has empty text still holds the placeholder from
	    // insertFields. The placeholder is disposed and the fields of the database and group
	    // stored under DATABASE_KEY are inserted. Nodes that are already loaded fail the check, so
	    // expanding a node again does not duplicate its fields.
	    tree.addTreeListener(new TreeAdapter() {
			@Override
			public void treeExpanded(TreeEvent event) {
				if (event.widget instanceof Tree) {
					TreeItem selectedItem = (TreeItem) event.item;
					TreeItem[] items = selectedItem.getItems();
					if (items.length == 1 && items[0].getText().equals("")) {//$NON-NLS-1$
						// remove empty item
						items[0].dispose();
						// now fetch all sub items and update the view
						try {
							insertFields(selectedItem,(String)selectedItem.getData(DATABASE_KEY));
						} catch (ConnectionException e) {
							LogManager.logError(e.getMessage(), e, this.getClass());
						}
					}
					// Shows the node's joined description, such as the field path with the
					// referenced database and group, in the status line.
					StatusLine.setMessage(getViewPart(), getReferenceString( selectedItem, DESCRIPTION_KEY));
				}
			}
		});	
				
	    // Selecting a node runs the same placeholder check and load as expanding it, so either
	    // gesture fills a node exactly once.
	    tree.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				if (event.widget instanceof Tree) {
					// A selection event on a single-selection tree is assumed to carry exactly one
					// selected item here.
					TreeItem selectedItem = tree.getSelection()[0];
					TreeItem[] items = selectedItem.getItems();
					if (items.length == 1 && items[0].getText().equals("")) {//$NON-NLS-1$
						// remove empty item
						items[0].dispose();
						// now fetch all sub items and update the view
						try {
							insertFields(selectedItem,(String)selectedItem.getData(DATABASE_KEY));
						} catch (ConnectionException e) {
							LogManager.logError(e.getMessage(), e, this.getClass());
						}
					}
					StatusLine.setMessage(getViewPart(), getReferenceString( selectedItem, DESCRIPTION_KEY));
				}
			}
		});	
		
	    // Enter appends the joined reference of the selected node to the field view; the
	    // double-click handler below does the same.
	    tree.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent keyEvent) {
				String tmp = null;
				
				if (keyEvent.keyCode==SWT.CR) {
					Tree tree = (Tree)keyEvent.widget;
					TreeItem[] selectItems = tree.getSelection(); 
					// Without a selected item, or for items without a reference such as the root
					// table item, nothing is appended.
					if (selectItems.length == 0) {
						return;
					}
					// The root item carries no reference data, so for it this is null and nothing
					// is appended.
					tmp = getReferenceString(selectItems[0],REFERENCE_KEY);
					if (tmp == null) { 
						return;
					}
					// If the field view is not open, the user gets the same error dialog as in the
					// expert view.
					FieldView fieldView = ((FieldView)ViewManager.getView(FieldView.ID_VIEW));
					if (fieldView == null) {
						MessageDialog.openError(getSite().getShell(), Messages.data_explorer_title, Messages.AssignmentExpertView_error_field_view_not_open);
						return;
					}
					fieldView.addAssignmentField(tmp);
					// The status line is triggered only after a reference has actually been
					// appended.
					StatusLine.trigger();
				}
			}
		});	

	    // Same steps as the Enter handler, started by a double click.
	    tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent mouseEvent) {
				String tmp = null;
				Tree tree = (Tree)mouseEvent.widget;
				TreeItem[] selectItems = tree.getSelection(); 
				if (selectItems.length == 0) {
					return;
				}
				tmp = getReferenceString(selectItems[0],REFERENCE_KEY);
				if (tmp == null) { 
					return;
				}
				FieldView fieldView = ((FieldView)ViewManager.getView(FieldView.ID_VIEW));
				if (fieldView == null) {
					MessageDialog.openError(getSite().getShell(), Messages.data_explorer_title, Messages.AssignmentExpertView_error_field_view_not_open);
					return;
				}
				fieldView.addAssignmentField(tmp);
				StatusLine.trigger();
			}
		});	

		// The images are fetched here, before any item is inserted; insertFields uses them when
		// selections arrive later.
		this.fieldImage = IconsAndFonts.getImage(IconsAndFonts.IMG_FIELD);
		this.assignmentImage = IconsAndFonts.getImage(IconsAndFonts.IMG_ASSIGNMENT);
		this.tableImage = IconsAndFonts.getImage(IconsAndFonts.IMG_SUB_ITEM);

		
		StatusLine.addView(this);
		ViewManager.addView(this);
		// The context menu needs the tree, so it is attached last.
		hookContextMenu();

	}
 
	/**
	 * Trigger a selection event
	 * 
	 */
	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {

		// Only the first element of a structured selection is used; other selection kinds are
		// ignored, and so are elements that are not TableData.
		Object first = null;
		if (selection instanceof IStructuredSelection)
			first = ((IStructuredSelection) selection).getFirstElement();
		else
			return;

		if (first instanceof TableData) {
			TableData tableData = (TableData) first;
			init(tableData);
		}
	}
		
	/**
	 * Get all data of a reference string - retrieve the relevant entry, append to parent entry
	 * as well as take into account table columns (flags!)
	 * 
	 * @param item tree item
	 * @param key data key to read
	 * @return reference string
	 */
	protected String getReferenceString(TreeItem item, String key) {
		// Joins at most one level. A top-level item returns its own value. A sub item with the
		// group flag already holds its full path from insertFields and returns it unchanged. Any
		// other item gets its parent's value as a prefix: a field name under the sub item
		// customer^ yields customer^name. With a null parent value, as under the root, only the
		// item's own value is returned.
		TreeItem parent = item.getParentItem();
		if (parent == null) {
			return (String)item.getData(key);			
		}
		StringBuffer referenceString = new StringBuffer();
		String value = (String)item.getData(key);
		String groupFlag = (String)item.getData(GROUPFLAG_KEY);
		if (groupFlag != null) {
			return value;			
		}

		String parentValue = (String)parent.getData(key);
		if (parentValue == null) {
			return value;
		}
		
		return referenceString.append(parentValue).append(value).toString();			
	}

	@Override
	public void setFocus() {
	}
	
	protected ViewPart getViewPart() {
		return this.viewPart;
	}
	
	private void hookContextMenu() {
		MenuManager menuManager = new MenuManager();
		// The menu is emptied and refilled through fillContextMenu each time it opens.
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuManager.createContextMenu(tree);
		tree.setMenu(menu);
	}

	protected void fillContextMenu(IMenuManager manager) {
		manager.add(loadAction);
		// Other plug-ins can contribute there actions here
		manager.add(new Separator("additions")); //$NON-NLS-1$
	}

	private void createToolbar() {
		// Create a toolbar menu for convenience actions
		IToolBarManager itbm = getViewSite().getActionBars()
				.getToolBarManager();
		itbm.add(loadAction);
		itbm.add(viewTypeAction);
	}

	/**
	 * Actions to handle the view settings
	 */
	public void createActions() {
		// Rebuilds the tree from the table data the table view holds now; if that view is not
		// open, nothing happens.
		loadAction = new Action(Messages.AssignmentView_update, IconsAndFonts.getImageDescriptor(IconsAndFonts.IMG_REFRESH_DATA)) {
			@Override
			public void run() {
				TableView tableView = (TableView)ViewManager.getView(TableView.ID_VIEW);
				if (tableView != null) {
						init(tableView.getTableData());
				}
			}
		};
		loadAction.setToolTipText(Messages.AssignmentView_update);
		
		// A check box whose state insertFields reads; toggling it rebuilds the whole tree so every
		// level follows the new setting.
		viewTypeAction = new Action(Messages.AssignmentView_view_all_fields, Action.AS_CHECK_BOX) {
			@Override
			public void run() {
				TableView tableView = (TableView)ViewManager.getView(TableView.ID_VIEW);
				if (tableView != null) {
					init(tableView.getTableData());
				}
			}
		};
		viewTypeAction.setImageDescriptor(IconsAndFonts.getImageDescriptor(IconsAndFonts.IMG_FIELD));
		viewTypeAction.setToolTipText(Messages.AssignmentView_view_all_fields);
	}
	
public void init(TableData tableData) {
	// With null data the current tree is left in place and an error is shown in the status line.
	if (tableData == null) {
		StatusLine.setError(Messages.AssignmentView_no_table_selected);
		return;
	}
	
	connection = ConnectionUtils.getDefaultConnection();
	EDPSession edpSession = null;
	EDPQuery edpQuery = null;
	//first clear the tree
	this.clear();
		
	// now determine the table name and insert the first root item
	try {
		edpSession = connection.requestEDPSession();
		if (edpSession == null) return;
		
		edpQuery = edpSession.createQuery();
		edpQuery.getTableNames(tableData.num);
		// Only the first table-name record is used, and its column 2 becomes the root's text.
		if (edpQuery.getNextRecord()) {
				String tableName = edpQuery.getField(2);
				mainItem = new TreeItem(this.tree, SWT.NULL);  
				mainItem.setText(tableName);
				mainItem.setImage(this.tableImage);
		}
		insertFields(mainItem,tableData.num);
	} catch (InvalidQueryException | ConnectionException e) {
			LogManager.logError(e.getMessage(), e, this.getClass());
	} finally {
		if (edpQuery != null) {
			// The query is broken and the session released whether the lookup succeeded, failed or
			// returned early.
			edpQuery.breakQuery();
		}
		DBEDPUtils.releaseSession(edpSession);
	}
	// Without a root item (no table name record, or a failed query) the tree stays empty.
	if (mainItem != null) {
		mainItem.setExpanded(true);
	}
}
	/**
	 * Insert potential sub fields into the tree
	 * 
	 */
	protected void insertFields(TreeItem parent,String num) throws ConnectionException{

		// Uses two queries on one session: one walks the field records of num, and the other
		// resolves each field's reference type info. num is the table number for the root and a
		// database:group string for an expanded sub item.
		EDPSession edpSession = null;
		EDPQuery edpFieldQueryAll = null;
		EDPQuery edpFieldQuery = null;
		Connection connection = ConnectionUtils.getDefaultConnection();
		edpSession = connection.requestEDPSession();
		// Without a session the method returns and the parent gets no children.
		if (edpSession == null) return;

		edpFieldQueryAll = edpSession.createQuery();
		edpFieldQuery = edpSession.createQuery();
		try {
			// Read once per call, so the setting applies to the whole level being inserted.
			boolean showFields = this.viewTypeAction.isChecked();
			// for each item in the table determine the subtable of the field if applicable
			edpFieldQueryAll.getFieldNames(num);

			while (edpFieldQueryAll.getNextRecord()) {
				boolean tableField = false;
				try {
					// Each record describes one field: column 5 holds its type, column 1 its name
					// and column 6 the value that decides the background colour.
					String type = edpFieldQueryAll.getField(5); 
					int dataType = EDPTools.getDataType(type);
					// only reference types need to be determined; other fields are listed only
					// while the view-all-fields action is checked
					if (dataType != 5 && !showFields) continue;

					String fieldName = edpFieldQueryAll.getField(1);
					// A field with reference info gets one child per referenced database and
					// group; a field without it is listed only while all fields are shown.
					EDPEKSArtInfo[] edpEksArtInfo = edpFieldQuery.getRefTypeInfoArray(type);
					StringBuffer dnref = new StringBuffer();
					if (edpEksArtInfo.length > 0) {
						// id is always skipped, and sn is skipped unless all fields are shown;
						// when sn is shown, the loop below breaks at once, so it gets no sub
						// items.
						if (fieldName.equals(ID) || (fieldName.equals(SN) && ! showFields)) continue;
						// Fields that are not header fields get the table colour, and the others
						// get the header colour.
						tableField = !DBEDPUtils.isHeaderField(edpFieldQueryAll.getField(6));
						TreeItem item = new TreeItem(parent, SWT.NULL);	 
						item.setData(REFERENCE_KEY, fieldName);
						item.setData(DESCRIPTION_KEY, fieldName);
						item.setImage(this.fieldImage);
						if (tableField) 
							item.setBackground(tableFieldColor);
						else
							item.setBackground(headerFieldColor);							
							
						// The second column is built from the first entry's database number
						// followed by every group number. For example, entries with database 2 and
						// groups 1 and 3 give 2:1.3.
						for (int i=0;i<edpEksArtInfo.length;i++) {
							// Do not display sub items for ID and sn - as this does not make any sense.
							// id does only contain a single sub field "id" and is not of any value for
							// the overview.
							if (fieldName.equals(ID) || fieldName.equals(SN)) break;						
							// if there are more than one sub entries, append "." to indicate this
							if (i== 0) dnref.append(edpEksArtInfo[i].getRefDatabaseNr()).append(":");//$NON-NLS-1$
							if (i != 0) dnref.append(".");//$NON-NLS-1$
							dnref.append(edpEksArtInfo[i].getRefGroupNr());	
							String databaseName = edpEksArtInfo[i].getRefDatabaseName();
							String groupName = edpEksArtInfo[i].getRefGroupName();
							String desc = " ("+databaseName+":"+groupName+")";//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							TreeItem subItem = new TreeItem(item, SWT.NULL);
							// An item that gets at least one sub item switches from the field
							// image to the assignment image.
							item.setImage(this.assignmentImage);
							subItem.setText(databaseName+":"+groupName);
							// The lazy loader later passes this database:group string to
							// insertFields as num.
							subItem.setData(DATABASE_KEY, edpEksArtInfo[i].getRefDatabaseNr()+":"+edpEksArtInfo[i].getRefGroupNr());
							subItem.setImage(IconsAndFonts.getImage(IconsAndFonts.IMG_SUB_ITEM));
							String fill = null;
							String tmpdescription = null;
							// The path grows level by level. Under a sub item with reference
							// customer^, a field address gets sub items with reference
							// customer^address^. At the top level the parent has no reference, so
							// the path starts at the field name.
							String subReference = (String)parent.getData(REFERENCE_KEY);
							String subDescription = (String)parent.getData(DESCRIPTION_KEY);
							if (subReference != null) {
								fill = subReference+fieldName;
								tmpdescription = subDescription+fieldName+desc;
							} else {
								fill = fieldName;
								tmpdescription = fieldName+desc;
							}
							// The trailing ^ marks the step into the referenced group, and the
							// group flag makes getReferenceString return this path unchanged
							// instead of prefixing the parent again.
							subItem.setData(REFERENCE_KEY, fill+"^");
							subItem.setData(DESCRIPTION_KEY, tmpdescription+" ^ ");
							subItem.setData(GROUPFLAG_KEY, "1");

							// placeholder child, replaced by the real fields on first expansion
							TreeItem dummy = new TreeItem(subItem,SWT.NULL);
							dummy.setText("");//$NON-NLS-1$
						}
						// Both columns are set after the loop, once dnref is complete.
						item.setText(new String[]{fieldName,dnref.toString()});
					} else if (showFields) {
						// In this branch the colour is chosen with isTrue on column 6, while the
						// reference branch above uses isHeaderField.
						tableField = EDPUtils.isTrue(edpFieldQueryAll.getField(6));
						TreeItem item = new TreeItem(parent, SWT.NULL);	 
						item.setText(new String[]{fieldName,dnref.toString()});
						item.setData(REFERENCE_KEY, fieldName);
						item.setData(DESCRIPTION_KEY, fieldName);
						item.setImage(this.fieldImage);
						if (tableField) 
							item.setBackground(tableFieldColor);
						else
							item.setBackground(headerFieldColor);							
					}
				 } catch (Throwable e) {
					 // fields that cannot be evaluated are skipped
				 }
			}
		} catch (InvalidQueryException e) {
			LogManager.logError(e.getMessage(), e, this.getClass());
		} finally {
			// The session is released and both queries are broken even when the loop stops on an
			// exception.
			DBEDPUtils.releaseSession(edpSession);
			edpFieldQueryAll.breakQuery();
			edpFieldQuery.breakQuery();
		}
	}	
	
	/**
	 * Reset the tree view - remove all items from it.
	 * 
	 */
	public void clear() {
		// removeAll disposes every item, including mainItem; init assigns a new root item
		// afterwards, if the table name can be read.
		this.tree.removeAll();
		mainItem = null;
	}	
	
	/**
	 * Disposes this view's previous colours before fetching replacements for the current display;
	 * this runs at creation and on every colour preference change.
	 */
	protected void initColors() {
		if (headerFieldColor != null) {
			headerFieldColor.dispose();
		}	
		headerFieldColor = de.dalrivex.erp.wb.jedp.viewer.utils.ColorManager.getHeaderColor(this.display);
		if (tableFieldColor != null) {
			tableFieldColor.dispose();
		}	
		tableFieldColor = de.dalrivex.erp.wb.jedp.viewer.utils.ColorManager.getTableColor(this.display);
	}
}
