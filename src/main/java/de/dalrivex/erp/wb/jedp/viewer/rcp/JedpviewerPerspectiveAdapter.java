/*
 * Installs one key-traversal listener on a workbench window's shell while the perspective with id
 * Perspective.ID_PERSPECTIVE is open and active, and removes it when that perspective is closed or
 * deactivated. Events for any other perspective id are ignored. The listener and the active flag
 * are static, so every adapter instance shares them. While the listener is installed, Escape stops
 * the selection in DataView and Return starts it in ConditionsView.
 */
package de.dalrivex.erp.wb.jedp.viewer.rcp;

import de.dalrivex.erp.wb.jedp.viewer.view.ConditionsView;
import de.dalrivex.erp.wb.jedp.viewer.view.DataView;
import de.dalrivex.erp.wb.jedp.viewer.view.ViewManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PerspectiveAdapter;

public class JedpviewerPerspectiveAdapter extends PerspectiveAdapter {
	
	/**
	 * Shared by all instances. It is true from an activateListener call that added the listener
	 * until the next deactivateListener call with a non-null page.
	 */
	private static boolean active = false;
	
	private static Listener listener = new Listener() {
		@Override
		public void handleEvent(Event event) {
			// For SWT.Traverse events, detail holds the traversal key, and traversal kinds other
			// than Escape and Return do nothing. Each view is looked up when the event arrives and
			// is skipped if ViewManager returns null.
			if (event.detail==SWT.TRAVERSE_ESCAPE) {
				DataView dataView = (DataView)ViewManager.getView(DataView.ID_VIEW);
				if (dataView!=null){
	            	dataView.stopSelection();
	            }
			} else if (event.detail==SWT.TRAVERSE_RETURN) {
				ConditionsView conditionsView = (ConditionsView)ViewManager.getView(ConditionsView.ID_VIEW);
				if (conditionsView!=null){
	            	conditionsView.doSelection();
	            }
			}
		}
	};
	
	/**
	 * The null checks also cover a page that has no perspective yet.
	 */
	public JedpviewerPerspectiveAdapter(IWorkbenchPage workbenchPage){
		super();
		// in the very beginning if we start with an opened jedp viewer perspective
		// probably we get no perspective opened event
		// so we can activate the listener here, if that perspective is the active one
		if (workbenchPage != null && workbenchPage.getPerspective() != null
				&& workbenchPage.getPerspective().getId().equals(de.dalrivex.erp.wb.jedp.viewer.rcp.Perspective.ID_PERSPECTIVE)) {
			activateListener(workbenchPage);
		}
	}
	
	@Override
	public void perspectiveOpened(IWorkbenchPage workbenchPage, IPerspectiveDescriptor perspectiveDescriptor) {
		if (perspectiveDescriptor.getId().equals(de.dalrivex.erp.wb.jedp.viewer.rcp.Perspective.ID_PERSPECTIVE)){
			activateListener(workbenchPage);
		}
	}
	
	@Override
	public void perspectiveClosed(IWorkbenchPage workbenchPage, IPerspectiveDescriptor perspectiveDescriptor) {
		if (perspectiveDescriptor.getId().equals(de.dalrivex.erp.wb.jedp.viewer.rcp.Perspective.ID_PERSPECTIVE)){
			deactivateListener(workbenchPage);
		}
	}
	
	@Override
	public void perspectiveActivated(IWorkbenchPage workbenchPage, IPerspectiveDescriptor perspectiveDescriptor) {
		if (perspectiveDescriptor.getId().equals(de.dalrivex.erp.wb.jedp.viewer.rcp.Perspective.ID_PERSPECTIVE)){
			activateListener(workbenchPage);
		}
	}
	
	@Override
	public void perspectiveDeactivated(IWorkbenchPage workbenchPage, IPerspectiveDescriptor perspectiveDescriptor) {
		if (perspectiveDescriptor.getId().equals(de.dalrivex.erp.wb.jedp.viewer.rcp.Perspective.ID_PERSPECTIVE)){
			deactivateListener(workbenchPage);
		}
	}
	
	/**
	 * A null page does nothing. A second call while active is true returns without adding the
	 * listener again, so an opened event followed by an activated event registers it only once.
	 */
	public static void activateListener(IWorkbenchPage workbenchPage) {
		if (workbenchPage==null){
			return;
		}
		// we are already active
		if (active) {
			return;
		}
		workbenchPage.getWorkbenchWindow().getShell().addListener(SWT.Traverse, listener);
		active = true;
	}
	
	public static void deactivateListener(IWorkbenchPage iWorkbenchPage) {
		if (iWorkbenchPage==null){
			return;
		}
		iWorkbenchPage.getWorkbenchWindow().getShell().removeListener(SWT.Traverse, listener);
		// Clearing the flag lets the next open or activate event add the listener again.
		active = false;
	}
}
