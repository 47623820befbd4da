/*
 * Caches the header and table field colours read from the plug-in preference store and builds SWT
 * Colors from them. manageColors must run before either getter, because until then both RGB fields
 * are null.
 */
package de.dalrivex.erp.wb.jedp.viewer.utils;

import de.dalrivex.erp.wb.jedp.viewer.Activator;
import de.dalrivex.erp.wb.jedp.viewer.PreferencesConstants;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class  ColorManager {
	
	protected static RGB rgbHeader = null;
	protected static RGB rgbTable = null;
	
	public static void manageColors() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		
		// colors of header and table fields from the preferences
		rgbHeader = new RGB(store.getInt(PreferencesConstants.PreferenceID_HeaderFieldColor_r), store.getInt(PreferencesConstants.PreferenceID_HeaderFieldColor_g), store.getInt(PreferencesConstants.PreferenceID_HeaderFieldColor_b));
		// Each component comes straight from the store, and the RGB constructor accepts only
		// values from 0 to 255.
		rgbTable  = new RGB(store.getInt(PreferencesConstants.PreferenceID_TableFieldColor_r),  store.getInt(PreferencesConstants.PreferenceID_TableFieldColor_g), store.getInt(PreferencesConstants.PreferenceID_TableFieldColor_b));
	}
	
	/**
	 * Creates a new Color from the cached value on every call, and the caller owns it. A later
	 * manageColors call affects only Colors made after it.
	 */
	public static Color getHeaderColor(Display display){
		return new Color(display, rgbHeader);
	}
	
	public static Color getTableColor(Display display){
		return new Color(display, rgbTable);
	}
}
