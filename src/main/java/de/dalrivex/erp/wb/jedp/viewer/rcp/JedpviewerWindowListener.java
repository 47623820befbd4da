package de.dalrivex.erp.wb.jedp.viewer.rcp;

import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Holds at most one perspective adapter. It is attached to the first window opened or activated
 * and detached when that window closes.
 */
public class JedpviewerWindowListener implements IWindowListener {
	
	JedpviewerPerspectiveAdapter jedpviewerPerspectiveAdapter = null;
	// the window the adapter was added to
	IWorkbenchWindow adapterWindow = null;
	
	public JedpviewerWindowListener(){
		super();
	}

	@Override
	public void windowActivated(IWorkbenchWindow window) {
		activateJedpviewerPerspectiveListener(window);
	}

	@Override
	public void windowDeactivated(IWorkbenchWindow window) {
	}

	@Override
	public void windowClosed(IWorkbenchWindow window) {
		deactivateJedpviewerPerspectiveListener(window);
	}

	@Override
	public void windowOpened(IWorkbenchWindow window) {
		activateJedpviewerPerspectiveListener(window);
	}
	
	private void activateJedpviewerPerspectiveListener(IWorkbenchWindow window){
		// is already there
		if (jedpviewerPerspectiveAdapter!=null){
			return;
		}
		// create a new instance
		jedpviewerPerspectiveAdapter = new JedpviewerPerspectiveAdapter(window.getActivePage());
		// add to the window
		window.addPerspectiveListener(jedpviewerPerspectiveAdapter);
		adapterWindow = window;
	}
	
	private void deactivateJedpviewerPerspectiveListener(IWorkbenchWindow window){
		// 	wasnt there anyway
		if (jedpviewerPerspectiveAdapter==null || window != adapterWindow){
			return;
		}
		window.removePerspectiveListener(jedpviewerPerspectiveAdapter);
		// Clearing the field lets the next opened or activated window receive a fresh adapter.
		jedpviewerPerspectiveAdapter = null;
	}
}
