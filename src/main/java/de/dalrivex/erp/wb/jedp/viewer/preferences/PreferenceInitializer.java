/*
 * Registers the plug-in's default value for each preference in the default scope: logging, table
 * cache settings, general flags, export settings, background and diff colors, edit marking, and
 * one flag per table and field entry of TablePreferencePage. Most values come from
 * PreferencesConstants, while the table and field flags are all set to true. The preference pages
 * read these through getDefault* calls and restore them with Restore Defaults. Values the user has
 * set in the instance scope still take precedence over them.
 */
package de.dalrivex.erp.wb.jedp.viewer.preferences;

import de.dalrivex.erp.wb.jedp.viewer.Activator;
import de.dalrivex.erp.wb.jedp.viewer.PreferencesConstants;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.osgi.service.prefs.Preferences;

public class PreferenceInitializer extends AbstractPreferenceInitializer {

  public PreferenceInitializer() {
    super();
  }

  /**
   * The preferences runtime calls this when this plug-in's defaults are first needed.
   * Default-scope values are not saved to disk, so every session rebuilds them here in memory.
   */
  @Override
  public void initializeDefaultPreferences() {

    // The node is named after the plug-in id, so these defaults apply only to a store scoped to
    // that same id. Otherwise getDefault* calls fall back to 0, false or an empty string.
    final Preferences defaultPreferences =
        DefaultScope.INSTANCE
            .getNode(Activator.getPluginId());

    // +++ logger preferences +++

    defaultPreferences
        .putBoolean(PreferencesConstants.PreferenceID_Logging, PreferencesConstants.Preference_Default_Logging);
    defaultPreferences
        .put(PreferencesConstants.PreferenceID_JedpLogFile, PreferencesConstants.Preference_Default_JedpLogFile);

    // +++ table cache preferences +++

    defaultPreferences.putInt(PreferencesConstants.PreferenceID_Reference, 
        PreferencesConstants.Preference_Default_Reference);
    defaultPreferences.putInt(PreferencesConstants.PreferenceID_Date, 
        PreferencesConstants.Preference_Default_Date);
    defaultPreferences.putInt(PreferencesConstants.PreferenceID_Number, 
        PreferencesConstants.Preference_Default_Number);
    defaultPreferences.putInt(PreferencesConstants.PreferenceID_DecimalPoint, 
        PreferencesConstants.Preference_Default_DecimalPoint);
    defaultPreferences.putInt(PreferencesConstants.PreferenceID_Text, 
        PreferencesConstants.Preference_Default_Text);
    defaultPreferences.putInt(PreferencesConstants.PreferenceID_TextLength, 
        PreferencesConstants.Preference_Default_TextLength);
    defaultPreferences.putInt(PreferencesConstants.PreferenceID_Boolean, 
        PreferencesConstants.Preference_Default_Boolean);
    defaultPreferences.putInt(PreferencesConstants.PreferenceID_Enum, 
        PreferencesConstants.Preference_Default_Enum);
    defaultPreferences.putInt(PreferencesConstants.PreferenceID_DataSet, 
        PreferencesConstants.Preference_Default_DataSet);

    // +++ general preferences +++
    
    defaultPreferences.putDouble(PreferencesConstants.PreferenceID_EdpApiVersion,
        PreferencesConstants.Preference_Default_EdpApiVersion);

    defaultPreferences.putBoolean(PreferencesConstants.PreferenceID_AutoConnect,
        PreferencesConstants.Preference_Default_AutoConnect);
    defaultPreferences.putBoolean(PreferencesConstants.PreferenceID_TableFlag,
        PreferencesConstants.Preference_Default_TableFlag);
    defaultPreferences.putBoolean(PreferencesConstants.PreferenceID_RememberAssignmentsFlag,
        PreferencesConstants.Preference_Default_RememberAssignmentsFlag);
    defaultPreferences.putBoolean(PreferencesConstants.PreferenceID_ShowSystemTrayIconFlag,
        PreferencesConstants.Preference_Default_ShowSystemTrayIconFlag);
    
    // +++ export preferences +++

    defaultPreferences
        .put(PreferencesConstants.PreferenceID_ExportFieldSeparator, PreferencesConstants.Preference_Default_ExportFieldSeparator);
    // The export strings are written with put, and GeneralPreferencePage reads them with getString
    // and getDefaultString; writer and reader types must stay matched for each key.
    defaultPreferences
        .put(PreferencesConstants.PreferenceID_ExportNewLineReplacement, PreferencesConstants.Preference_Default_ExportNewLineReplacement);
    defaultPreferences.putBoolean(PreferencesConstants.PreferenceID_ExportFieldNames,
        PreferencesConstants.Preference_Default_ExportFieldNames);

    // +++ background color preferences +++

    defaultPreferences.putInt(PreferencesConstants.PreferenceID_HeaderFieldColor_r,
        PreferencesConstants.Preference_Default_HeaderFieldColor_r);
    // Each color is stored as one int key per channel. The red entry above, this green one and the
    // blue one below make up one RGB value, so a reader must fetch all three.
    defaultPreferences.putInt(PreferencesConstants.PreferenceID_HeaderFieldColor_g,
        PreferencesConstants.Preference_Default_HeaderFieldColor_g);
    defaultPreferences.putInt(PreferencesConstants.PreferenceID_HeaderFieldColor_b,
        PreferencesConstants.Preference_Default_HeaderFieldColor_b);

    defaultPreferences.putInt(PreferencesConstants.PreferenceID_TableFieldColor_r,
        PreferencesConstants.Preference_Default_TableFieldColor_r);
    defaultPreferences.putInt(PreferencesConstants.PreferenceID_TableFieldColor_g,
        PreferencesConstants.Preference_Default_TableFieldColor_g);
    defaultPreferences.putInt(PreferencesConstants.PreferenceID_TableFieldColor_b,
        PreferencesConstants.Preference_Default_TableFieldColor_b);

    // +++ diff preferences +++

    defaultPreferences.putBoolean(PreferencesConstants.PreferenceID_DiffMode,
        PreferencesConstants.Preference_Default_DiffModeEnabled);

    // Diff colors follow the same per-channel scheme for source, destination and missing entries,
    // each with a header and a table color.
    defaultPreferences.putInt(PreferencesConstants.PreferenceID_SourceHeaderDiffColor_r,
        PreferencesConstants.Preference_Default_SourceHeaderDiffColor_r);
    defaultPreferences.putInt(PreferencesConstants.PreferenceID_SourceHeaderDiffColor_g,
        PreferencesConstants.Preference_Default_SourceHeaderDiffColor_g);
    defaultPreferences.putInt(PreferencesConstants.PreferenceID_SourceHeaderDiffColor_b,
        PreferencesConstants.Preference_Default_SourceHeaderDiffColor_b);

    defaultPreferences.putInt(PreferencesConstants.PreferenceID_SourceTableDiffColor_r,
        PreferencesConstants.Preference_Default_SourceTableDiffColor_r);
    defaultPreferences.putInt(PreferencesConstants.PreferenceID_SourceTableDiffColor_g,
        PreferencesConstants.Preference_Default_SourceTableDiffColor_g);
    defaultPreferences.putInt(PreferencesConstants.PreferenceID_SourceTableDiffColor_b,
        PreferencesConstants.Preference_Default_SourceTableDiffColor_b);

    defaultPreferences.putInt(PreferencesConstants.PreferenceID_DestinationHeaderDiffColor_r,
        PreferencesConstants.Preference_Default_DestinationHeaderDiffColor_r);
    defaultPreferences.putInt(PreferencesConstants.PreferenceID_DestinationHeaderDiffColor_g,
        PreferencesConstants.Preference_Default_DestinationHeaderDiffColor_g);
    defaultPreferences.putInt(PreferencesConstants.PreferenceID_DestinationHeaderDiffColor_b,
        PreferencesConstants.Preference_Default_DestinationHeaderDiffColor_b);

    defaultPreferences.putInt(PreferencesConstants.PreferenceID_DestinationTableDiffColor_r,
        PreferencesConstants.Preference_Default_DestinationTableDiffColor_r);
    defaultPreferences.putInt(PreferencesConstants.PreferenceID_DestinationTableDiffColor_g,
        PreferencesConstants.Preference_Default_DestinationTableDiffColor_g);
    defaultPreferences.putInt(PreferencesConstants.PreferenceID_DestinationTableDiffColor_b,
        PreferencesConstants.Preference_Default_DestinationTableDiffColor_b);

    defaultPreferences.putInt(PreferencesConstants.PreferenceID_MissingHeaderDiffColor_r,
        PreferencesConstants.Preference_Default_MissingHeaderDiffColor_r);
    defaultPreferences.putInt(PreferencesConstants.PreferenceID_MissingHeaderDiffColor_g,
        PreferencesConstants.Preference_Default_MissingHeaderDiffColor_g);
    defaultPreferences.putInt(PreferencesConstants.PreferenceID_MissingHeaderDiffColor_b,
        PreferencesConstants.Preference_Default_MissingHeaderDiffColor_b);

    defaultPreferences.putInt(PreferencesConstants.PreferenceID_MissingTableDiffColor_r,
        PreferencesConstants.Preference_Default_MissingTableDiffColor_r);
    defaultPreferences.putInt(PreferencesConstants.PreferenceID_MissingTableDiffColor_g,
        PreferencesConstants.Preference_Default_MissingTableDiffColor_g);
    defaultPreferences.putInt(PreferencesConstants.PreferenceID_MissingTableDiffColor_b,
        PreferencesConstants.Preference_Default_MissingTableDiffColor_b);

    // +++ edit preferences +++

    defaultPreferences.putBoolean(
        PreferencesConstants.PreferenceID_MarkAdditionalChanges, PreferencesConstants.Preference_Default_MarkAdditionalChanges);
    // Written with putInt and read with getInt and getDefaultInt by GeneralPreferencePage, which
    // shows it as text and accepts any value Integer.parseInt takes.
    defaultPreferences.putInt(
        PreferencesConstants.PreferenceID_MarkAdditionalChangesDuration, PreferencesConstants.Preference_Default_MarkAdditionalChangesDuration);

    // +++ table fields +++

    for (int index = 0; index < TablePreferencePage.tableEditors.length; index++) {
      // Reading TablePreferencePage.tableEditors here initializes that class, building its Editor
      // arrays and, through their captions, loading Messages. Each key is the prefix plus the
      // entry number, such as "TABLE1". Each defaults to true so that every table property is
      // preselected. TablePreferencePage.performDefaults also sets every checkbox to true, so the
      // two places must change together.
      defaultPreferences.putBoolean(
          TablePreferencePage.tableEditors[index].preferenceName, true);
    }
    // The same for the 13 field entries, giving the keys "FIELD1" through "FIELD13".
    for (int index = 0; index < TablePreferencePage.fieldEditors.length; index++) {
      defaultPreferences.putBoolean(
          TablePreferencePage.fieldEditors[index].preferenceName, true);
    }

  }

}
