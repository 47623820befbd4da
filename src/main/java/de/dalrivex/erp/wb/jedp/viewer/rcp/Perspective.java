package de.dalrivex.erp.wb.jedp.viewer.rcp;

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
	 * Order matters: each view is placed relative to a part already in the layout.
	 * "org.eclipse.ui.editorss" is the value of IPageLayout.ID_EDITOR_AREA. The ratio is the share
	 * kept by the top or left part. For example, RIGHT 0.8 leaves 80% to the reference and gives
	 * 20% to the detail view, and BOTTOM 0.4 gives ConditionsView 60% below TableView.
	 */
	public void createInitialLayout(IPageLayout layout) {
		// we want to work with views and not with editors
		layout.setEditorAreaVisible(false);
		// shown in window when perspective is active
		layout.addPerspectiveShortcut(ID_PERSPECTIVE);
		
		// details about an enumeration
		layout.addView("de.dalrivex.erp.wb.jedp.viewer.view.EnumerationDetailView", IPageLayout.RIGHT, 0.8f, "org.eclipse.ui.editorss");
		// list of tables
		tableFolder = layout.createFolder(ID_TABLEFOLDER, IPageLayout.LEFT, 0.3f, "org.eclipse.ui.editorss");
		tableFolder.addView("de.dalrivex.erp.wb.jedp.viewer.view.TableView");
		// conditions
		layout.addView("de.dalrivex.erp.wb.jedp.viewer.view.ConditionsView", IPageLayout.BOTTOM, 0.4f, "de.dalrivex.erp.wb.jedp.viewer.view.TableView");
		// display data
		layout.addView("de.dalrivex.erp.wb.jedp.viewer.view.DataView", IPageLayout.BOTTOM, 0.33f, "de.dalrivex.erp.wb.jedp.viewer.view.ConditionsView");
		
		// Splits the space left to TableView in half, with fields on the right.
		fieldFolder = layout.createFolder(ID_FIELDFOLDER, IPageLayout.RIGHT, 0.5f, "de.dalrivex.erp.wb.jedp.viewer.view.TableView");
		fieldFolder.addView("de.dalrivex.erp.wb.jedp.viewer.view.FieldView");
		// list of enumerations
		layout.addView("de.dalrivex.erp.wb.jedp.viewer.view.EnumerationSummaryView", IPageLayout.TOP, 0.5f, "de.dalrivex.erp.wb.jedp.viewer.view.EnumerationDetailView");
		
		// shown in window menu when perspective is open
		layout.addShowViewShortcut("de.dalrivex.erp.wb.jedp.viewer.view.TableView");
		layout.addShowViewShortcut("de.dalrivex.erp.wb.jedp.viewer.view.FieldView");
		// These views are reachable through the menu although they are not placed in the layout.
		layout.addShowViewShortcut("de.dalrivex.erp.wb.jedp.viewer.view.AssignmentExpertView");
		layout.addShowViewShortcut("de.dalrivex.erp.wb.jedp.viewer.view.AssignmentView");
	}
}
