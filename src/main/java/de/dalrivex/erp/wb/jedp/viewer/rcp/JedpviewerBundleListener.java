package de.dalrivex.erp.wb.jedp.viewer.rcp;

import de.dalrivex.platform.ui.utils.WorkbenchHelper;

import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleListener;

/**
 * Installs a window listener on the workbench when the bundle starts and removes it when the
 * bundle stops. At most one listener is held at a time.
 */
public class JedpviewerBundleListener implements BundleListener {

	// a listener on the workbench window
	// this listener listen for perspective changes
	private JedpviewerWindowListener jedpviewerWindowListener = null;
	
	@Override
	public void bundleChanged(BundleEvent event) {
		IWorkbench workbench = null;
		IWorkbenchWindow workbenchWindow = null;
		// only bundle started and bundle stopped are handled
		switch (event.getType()) {
		case BundleEvent.STARTED:
			if (jedpviewerWindowListener!=null){
				// it has been added so its all right
				return;
			}
			// reasonable even for shutdown so ignore 
			// an illegal state
			try {
				workbench = WorkbenchHelper.getWorkbench();
			} catch (IllegalStateException e) {
				return;
			}
			// without workbench you cant do anything
			if (workbench==null) {
				return;
			}
			// lets see if there is an active window
			workbenchWindow = workbench.getActiveWorkbenchWindow();
			// A listener is only registered while no window is active. If a window is active, the
			// field stays null, so a later STARTED event tries again.
			if (workbenchWindow==null){
				// during startup and shutdown there is no active window
				// we need a window listener to add the perspective listener
				jedpviewerWindowListener = new JedpviewerWindowListener();
				workbench.addWindowListener(jedpviewerWindowListener);
			}
			break;
		case BundleEvent.STOPPED:
			if (jedpviewerWindowListener==null){
				// it has been removed so its all right
				return;
			}
			// after shutdown there is no workbench any more
			try {
				workbench = WorkbenchHelper.getWorkbench();
			} catch (IllegalStateException e) {
				return;
			}
			if (workbench==null){
				return;
			}
			workbench.removeWindowListener(jedpviewerWindowListener);
			// Clearing the field lets a later STARTED event register a fresh listener.
			jedpviewerWindowListener = null;
			break;
		default:
			return;
		}
	}
}
