/*
 * Keeps eight colour values read from the plug-in preference store in static fields and turns them
 * into SWT colours on request. manageColors must run first, and again after the preferences
 * change. Until it has run, each getter passes a null RGB to the Color constructor, which SWT
 * rejects. Every getter returns a new Color that the caller owns and has to dispose.
 */
package de.dalrivex.erp.wb.jedp.viewer.view;

import de.dalrivex.erp.wb.jedp.viewer.Activator;
import de.dalrivex.erp.wb.jedp.viewer.PreferencesConstants;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class ColorManager {

	/**
	 * Static and shared by every caller; the fields come in header and table pairs for each colour
	 * role: plain, source, destination and missing.
	 */
	protected static RGB rgbHeader = null;
	protected static RGB rgbTable = null;
	protected static RGB rgbSourceHeader = null;
	protected static RGB rgbSourceTable = null;
	protected static RGB rgbDestinationHeader = null;
	protected static RGB rgbDestinationTable = null;
	protected static RGB rgbMissingHeader = null;
	protected static RGB rgbMissingTable = null;
	
	public static void manageColors() {
		IPreferenceStore preferenceStore = Activator.getDefault().getPreferenceStore();
		// Each colour is built from three integer preferences for red, green and blue. An unset
		// preference reads as 0, and SWT's RGB throws IllegalArgumentException for any component
		// outside 0 to 255.
		rgbHeader = new RGB(preferenceStore.getInt(PreferencesConstants.PreferenceID_HeaderFieldColor_r),preferenceStore.getInt(PreferencesConstants.PreferenceID_HeaderFieldColor_g),preferenceStore.getInt(PreferencesConstants.PreferenceID_HeaderFieldColor_b));
		rgbTable = new RGB(preferenceStore.getInt(PreferencesConstants.PreferenceID_TableFieldColor_r),preferenceStore.getInt(PreferencesConstants.PreferenceID_TableFieldColor_g),preferenceStore.getInt(PreferencesConstants.PreferenceID_TableFieldColor_b));
		rgbSourceHeader = new RGB(preferenceStore.getInt(PreferencesConstants.PreferenceID_SourceHeaderDiffColor_r),preferenceStore.getInt(PreferencesConstants.PreferenceID_SourceHeaderDiffColor_g),preferenceStore.getInt(PreferencesConstants.PreferenceID_SourceHeaderDiffColor_b));
		rgbSourceTable = new RGB(preferenceStore.getInt(PreferencesConstants.PreferenceID_SourceTableDiffColor_r),preferenceStore.getInt(PreferencesConstants.PreferenceID_SourceTableDiffColor_g),preferenceStore.getInt(PreferencesConstants.PreferenceID_SourceTableDiffColor_b));
		rgbDestinationHeader = new RGB(preferenceStore.getInt(PreferencesConstants.PreferenceID_DestinationHeaderDiffColor_r),preferenceStore.getInt(PreferencesConstants.PreferenceID_DestinationHeaderDiffColor_g),preferenceStore.getInt(PreferencesConstants.PreferenceID_DestinationHeaderDiffColor_b));
		rgbDestinationTable = new RGB(preferenceStore.getInt(PreferencesConstants.PreferenceID_DestinationTableDiffColor_r),preferenceStore.getInt(PreferencesConstants.PreferenceID_DestinationTableDiffColor_g),preferenceStore.getInt(PreferencesConstants.PreferenceID_DestinationTableDiffColor_b));
		rgbMissingHeader = new RGB(preferenceStore.getInt(PreferencesConstants.PreferenceID_MissingHeaderDiffColor_r),preferenceStore.getInt(PreferencesConstants.PreferenceID_MissingHeaderDiffColor_g),preferenceStore.getInt(PreferencesConstants.PreferenceID_MissingHeaderDiffColor_b));
		rgbMissingTable = new RGB(preferenceStore.getInt(PreferencesConstants.PreferenceID_MissingTableDiffColor_r),preferenceStore.getInt(PreferencesConstants.PreferenceID_MissingTableDiffColor_g),preferenceStore.getInt(PreferencesConstants.PreferenceID_MissingTableDiffColor_b));
	}
	
	public static Color getHeaderColor(Display display) {
		// Allocates a new Color on each call, so a caller that replaces its colours after a
		// preference change must dispose the old instance.
		return new Color(display, rgbHeader);
	}

	public static Color getTableColor(Display display) {
		return new Color(display, rgbTable);
	}
	
	/**
	 * The source, destination and missing getters follow the same pattern, each returning a new
	 * Color for the value last loaded by manageColors.
	 */
	public static Color getSourceHeaderColor(Display display) {
		return new Color(display, rgbSourceHeader);
	}

	public static Color getSourceTableColor(Display display) {
		return new Color(display, rgbSourceTable);
	}

	public static Color getDestinationHeaderColor(Display display) {
		return new Color(display, rgbDestinationHeader);
	}

	public static Color getDestinationTableColor(Display display) {
		return new Color(display, rgbDestinationTable);
	}

	public static Color getMissingHeaderColor(Display display) {
		return new Color(display, rgbMissingHeader);
	}

	public static Color getMissingTableColor(Display display) {
		return new Color(display, rgbMissingTable);
	}

}
