package de.dalrivex.erp.wb.jedp.viewer.preferences;

import de.dalrivex.erp.wb.jedp.viewer.Activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.osgi.service.prefs.Preferences;

/**
 * Supplies default values in the default scope. The pages read them through getDefault* and see
 * them whenever the user has stored no value of their own.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

  public PreferenceInitializer() {
    super();
  }

  @Override
  public void initializeDefaultPreferences() {

    // The keys written here must equal the strings the preference pages use, e.g.
    // "ExportFieldSeparator".
    final Preferences defaultPreferences =
        DefaultScope.INSTANCE
            .getNode(Activator.getPluginId());

    // +++ logger preferences +++

    defaultPreferences
        .putBoolean("logging", false);
    defaultPreferences
        .put("JEDPLogFile", "jedp.log");

    // +++ table cache preferences +++

    defaultPreferences.putInt("Reference", 
        0);
    defaultPreferences.putInt("Date", 
        0);
    defaultPreferences.putInt("Number", 
        0);
    defaultPreferences.putInt("DecimalPoint", 
        1);
    defaultPreferences.putInt("Text", 
        0);
    defaultPreferences.putInt("TextLength", 
        100);
    defaultPreferences.putInt("Boolean", 
        0);
    defaultPreferences.putInt("Enum", 
        0);
    // Default of 200 for the DataSet setting.
    defaultPreferences.putInt("DataSet", 
        200);

    // +++ general preferences +++
    
    defaultPreferences.putDouble("EdpApiVersion",
        3.11);

    defaultPreferences.putBoolean("AutoConnect",
        false);
    defaultPreferences.putBoolean("TableFlag",
        true);
    defaultPreferences.putBoolean("RememberAssignmentsFlag",
        false);
    defaultPreferences.putBoolean("ShowSystemTrayIconFlag",
        false);
    
    // +++ export preferences +++

    defaultPreferences
        .put("ExportFieldSeparator", ";");
    defaultPreferences
        .put("ExportNewLineReplacement", "#");
    defaultPreferences.putBoolean("ExportFields",
        true);

    // +++ background color preferences +++

    defaultPreferences.putInt("HeaderFieldColor_r",
        255);
    defaultPreferences.putInt("HeaderFieldColor_g",
        255);
    defaultPreferences.putInt("HeaderFieldColor_b",
        255);

    defaultPreferences.putInt("TableFieldColor_r",
        244);
    defaultPreferences.putInt("TableFieldColor_g",
        244);
    defaultPreferences.putInt("TableFieldColor_b",
        244);

    // +++ diff preferences +++

    defaultPreferences.putBoolean("DiffMode",
        false);

    // The diff colour defaults are repeated as literal RGB values in
    // GeneralPreferencePage.performDefaults, so a change here needs the same change there.
    defaultPreferences.putInt("SourceHeaderDiffColor_r",
        223);
    defaultPreferences.putInt("SourceHeaderDiffColor_g",
        255);
    defaultPreferences.putInt("SourceHeaderDiffColor_b",
        255);

    defaultPreferences.putInt("SourceTableDiffColor_r",
        0);
    defaultPreferences.putInt("SourceTableDiffColor_g",
        128);
    defaultPreferences.putInt("SourceTableDiffColor_b",
        192);

    defaultPreferences.putInt("DestinationHeaderDiffColor_r",
        223);
    defaultPreferences.putInt("DestinationHeaderDiffColor_g",
        255);
    defaultPreferences.putInt("DestinationHeaderDiffColor_b",
        223);

    defaultPreferences.putInt("DestinationTableDiffColor_r",
        0);
    defaultPreferences.putInt("DestinationTableDiffColor_g",
        255);
    defaultPreferences.putInt("DestinationTableDiffColor_b",
        0);

    defaultPreferences.putInt("MissingHeaderDiffColor_r",
        255);
    defaultPreferences.putInt("MissingHeaderDiffColor_g",
        217);
    defaultPreferences.putInt("MissingHeaderDiffColor_b",
        217);

    defaultPreferences.putInt("MissingTableDiffColor_r",
        255);
    defaultPreferences.putInt("MissingTableDiffColor_g",
        0);
    defaultPreferences.putInt("MissingTableDiffColor_b",
        128);

    // +++ edit preferences +++

    defaultPreferences.putBoolean(
        "MarkAdditionalChanges", false);
    // Stored as an int. GeneralPreferencePage shows it as "400" and only accepts text that parses
    // as an int.
    defaultPreferences.putInt(
        "MarkAdditionalChangesDuration", 400);

    // +++ table fields +++

    for (int index = 0; index < TablePreferencePage.tableEditors.length; index++) {
      // Every table property defaults to shown, matching TablePreferencePage.performDefaults,
      // which selects all checkboxes. Reading the array initializes TablePreferencePage and
      // therefore Messages.
      defaultPreferences.putBoolean(
          TablePreferencePage.tableEditors[index].preferenceName, true);
    }
    for (int index = 0; index < TablePreferencePage.fieldEditors.length; index++) {
      // Every field property defaults to shown.
      defaultPreferences.putBoolean(
          TablePreferencePage.fieldEditors[index].preferenceName, true);
    }

  }

}
