/*
 * Static registry through which one view part can find another by its site id; TableView adds
 * itself on creation and removes itself on dispose.
 */
package de.dalrivex.erp.wb.jedp.viewer.view;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.part.ViewPart;

public class ViewManager {

	private static List<ViewPart> VIEWPARTS = new ArrayList<ViewPart>();

	/**
	 * Duplicates are ignored.
	 */
	public static void addView(ViewPart part) {
		if (VIEWPARTS.contains(part))
			return;

		VIEWPARTS.add(part);
	}

	public static void removeView(ViewPart part) {
		VIEWPARTS.remove(part);
	}

	/**
	 * Returns the first part whose site id equals viewID, or null.
	 */
	public static ViewPart getView(String viewID) {

		for (int i = 0; i < VIEWPARTS.size(); i++) {
			final ViewPart part = VIEWPARTS.get(i);
			if (part.getViewSite().getId().equals(viewID)) {
				return part;
			}
		}
		return null;
	}
}
