/*
 * Handles SWT traverse events by checking the event detail: an escape traversal calls
 * stopSelection on the open DataView, and a return traversal calls doSelection on the open
 * ConditionsView.
 */
package de.dalrivex.erp.wb.jedp.viewer.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Reacts on special key actions.
 * 
 */
public class JedpviewerKeyEventListener implements Listener {

	@Override
	public void handleEvent(Event e) {

		// escape
		if (e.detail == SWT.TRAVERSE_ESCAPE) {
			// The lookup by view id may give null, and then the key does nothing.
			DataView dataView = (DataView) ViewManager.getView(DataView.ID_VIEW);

			if (dataView != null)
				dataView.stopSelection();
		// return
		} else if (e.detail == SWT.TRAVERSE_RETURN) {
			ConditionsView conditionsView = (ConditionsView) ViewManager
					.getView(ConditionsView.ID_VIEW);

			if (conditionsView != null)
				conditionsView.doSelection();
		}
	}
}
