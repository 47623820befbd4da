package de.dalrivex.erp.wb.jedp.viewer.rcp;

import de.dalrivex.erp.wb.jedp.viewer.view.AssignmentExpertView;
import de.dalrivex.erp.wb.jedp.viewer.view.AssignmentView;
import de.dalrivex.erp.wb.jedp.viewer.view.ConditionsView;
import de.dalrivex.erp.wb.jedp.viewer.view.DataView;
import de.dalrivex.erp.wb.jedp.viewer.view.EnumerationDetailView;
import de.dalrivex.erp.wb.jedp.viewer.view.EnumerationSummaryView;
import de.dalrivex.erp.wb.jedp.viewer.view.FieldView;
import de.dalrivex.erp.wb.jedp.viewer.view.TableView;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Viewer perspective: tables on the left, conditions and data below them, fields to the right of
 * the tables, and enumerations on the far right.
 */
public class Perspective implements IPerspectiveFactory {

	public static final String ID_PERSPECTIVE = "de.dalrivex.erp.wb.jedp.viewer.perspective";
	
	private static final String ID_TABLEFOLDER = "de.dalrivex.erp.wb.jedp.viewer.perspective.tablefolder";
	private static final String ID_FIELDFOLDER = "de.dalrivex.erp.wb.jedp.viewer.perspective.fieldfolder";
	
	private IFolderLayout tableFolder;
	private IFolderLayout fieldFolder;
	
	/**
	 * Order matters: each view is placed relative to a part already in the layout. The ratio is the
	 * share kept by the top or left part. For example, RIGHT 0.8 leaves 80% to the reference and gives
	 * 20% to the detail view, and BOTTOM 0.4 gives ConditionsView 60% below TableView.
	 */
	public void createInitialLayout(IPageLayout layout) {
		// we want to work with views and not with editors
		layout.setEditorAreaVisible(false);
		// shown in window when perspective is active
		layout.addPerspectiveShortcut(ID_PERSPECTIVE);
		
		// details about an enumeration
		layout.addView(EnumerationDetailView.ID_VIEW, IPageLayout.RIGHT, 0.8f, IPageLayout.ID_EDITOR_AREA);
		// list of tables
		tableFolder = layout.createFolder(ID_TABLEFOLDER, IPageLayout.LEFT, 0.3f, IPageLayout.ID_EDITOR_AREA);
		tableFolder.addView(TableView.ID_VIEW);
		// conditions
		layout.addView(ConditionsView.ID_VIEW, IPageLayout.BOTTOM, 0.4f, TableView.ID_VIEW);
		// display data
		layout.addView(DataView.ID_VIEW, IPageLayout.BOTTOM, 0.33f, ConditionsView.ID_VIEW);
		
		// Splits the space left to TableView in half, with fields on the right.
		fieldFolder = layout.createFolder(ID_FIELDFOLDER, IPageLayout.RIGHT, 0.5f, TableView.ID_VIEW);
		fieldFolder.addView(FieldView.ID_VIEW);
		// list of enumerations
		layout.addView(EnumerationSummaryView.ID_VIEW, IPageLayout.TOP, 0.5f, EnumerationDetailView.ID_VIEW);
		
		// shown in window menu when perspective is open
		layout.addShowViewShortcut(TableView.ID_VIEW);
		layout.addShowViewShortcut(FieldView.ID_VIEW);
		// These views are reachable through the menu although they are not placed in the layout.
		layout.addShowViewShortcut(AssignmentExpertView.ID_VIEW);
		layout.addShowViewShortcut(AssignmentView.ID_VIEW);
	}
}
