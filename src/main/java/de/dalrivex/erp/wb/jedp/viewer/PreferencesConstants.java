/*
 * Holds the viewer's preference node names, keys and default values as compile-time constants,
 * with no behavior of its own. Node names are passed to java.util.prefs node lookups, as Activator
 * does for the connection and queries nodes. Keys name entries inside a node, and each
 * Preference_Default_* value is the fallback that goes with the key of the same suffix. Colors
 * come as an SWT RGB default plus separate _r, _g and _b keys with int defaults, each component in
 * the 0 to 255 range that RGB accepts.
 */
package de.dalrivex.erp.wb.jedp.viewer;

import org.eclipse.swt.graphics.RGB;

/**
 * store all settings names and default settings
 */
public class PreferencesConstants {

  // define all plugin node names
  public static final String PreferenceNode = "preferences";
  /**
   * Child of the package node returned by Activator.getPreferences, opened through
   * getConnectionPreferences.
   */
  public static final String PreferenceNodeConnection = "connection";
  /**
   * Contains a slash, so java.util.prefs node() treats it as a relative path and returns a node
   * "views" nested in a node "settings", creating both if they are absent.
   */
  public static final String PreferenceNodeViews = "settings/views";
  public static final String PreferenceNodeGeneral = "general";
  public static final String PreferenceNodeTable = "table";
  /**
   * Opened through getQueryPreferences; the query keys below name entries read from or written to
   * it.
   */
  public static final String PreferenceNodeQueries = "queries";

  // define all queries keys
  public static final String PreferenceQueriesKeyDatabase = "database";
  public static final String PreferenceQueriesKeyKey = "key";
  /**
   * The stored key is "krit", which differs from the constant's name; code reading saved
   * conditions must use this exact string.
   */
  public static final String PreferenceQueriesKeyConditions = "krit";
  public static final String PreferenceQueriesKeyByRows = "byRows";
  public static final String PreferenceQueriesKeyAliveFlag = "aliveFlag";
  public static final String PreferenceQueriesKeyForward = "forward";
  public static final String PreferenceQueriesKeyAndJunction = "andJunction";
  public static final String PreferenceQueriesKeyFieldNames = "fieldNames";
  public static final String PreferenceDiffKeyFieldNames = "diffKeyFieldNames";
  public static final String PreferenceDiffIgnoreFieldNames = "diffIgnoreFieldNames";
  public static final String PreferenceQueriesKeyAssignments = "assignments";
  /**
   * Preference keys are case-sensitive, so these capitalized keys do not match lower-case
   * spellings of the same words.
   */
  public static final String PreferenceGeneralQuerySettingsPath = "QuerySettingsPath";
  public static final String PreferenceSelLogPath = "SelLogPath";

  // queries default values
  public static final String PreferenceQueriesKey = "";
  public static final String PreferenceQueriesKrit = "";
  public static final boolean PreferenceQueriesByRows = false;
  public static final int PreferenceQueriesAliveFlag = 9;
  public static final boolean PreferenceQueriesForward = true; // ascending order
  public static final boolean PreferenceQueriesAndJunction = true; // 'and' criterias
  public static final String PreferenceQueriesFieldList = "";
  /**
   * Separator between field names when a list is kept as one string; joining names A and B with it
   * gives "A,B".
   */
  public static final String FieldListSeparator = ",";

  // Logging
  public static final String PreferenceID_Logging = "logging";
  /**
   * Logging is off unless the user turns it on.
   */
  public static final boolean Preference_Default_Logging = false;

  public static final String PreferenceID_TableFlag = "TableFlag";
  public static final boolean Preference_Default_TableFlag = true;

  // remember last defined assignments
  public static final String PreferenceID_RememberAssignmentsFlag = "RememberAssignmentsFlag";
  public static final boolean Preference_Default_RememberAssignmentsFlag = false;

  // show jedpviewer in system-tray
  public static final String PreferenceID_ShowSystemTrayIconFlag = "ShowSystemTrayIconFlag";
  public static final boolean Preference_Default_ShowSystemTrayIconFlag = false;

  // show tool-tips for toolbar-buttons
  public static final String PreferenceID_ShowButtonToolTipsFlag = "ShowButtonToolTipsFlag";
  public static final boolean Preference_Default_ShowButtonToolTipsFlag = false;

  public static final String PreferenceID_AutoConnect = "AutoConnect";
  public static final boolean Preference_Default_AutoConnect = false;

  public static final String PreferenceID_ApplicationLogFile = "ApplicationLogFile";
  /**
   * Both default log file names have no directory part.
   */
  public static final String Preference_Default_ApplicationLogFile = "jedpviewer.log";

  public static final String PreferenceID_JedpLogFile = "JEDPLogFile";
  public static final String Preference_Default_JedpLogFile = "jedp.log";

  // display modes models
  public static final String PreferenceID_Reference = "Reference";
  /**
   * Display modes are stored as ints. Most default to 0, while DecimalPoint defaults to 1,
   * TextLength to 100 and DataSet to 200.
   */
  public static final int Preference_Default_Reference = 0;

  public static final String PreferenceID_Date = "Date";
  public static final int Preference_Default_Date = 0;

  public static final String PreferenceID_Number = "Number";
  public static final int Preference_Default_Number = 0;

  public static final String PreferenceID_DecimalPoint = "DecimalPoint";
  public static final int Preference_Default_DecimalPoint = 1;

  public static final String PreferenceID_Text = "Text";
  public static final int Preference_Default_Text = 0;

  public static final String PreferenceID_TextLength = "TextLength";
  public static final int Preference_Default_TextLength = 100;

  public static final String PreferenceID_Boolean = "Boolean";
  public static final int Preference_Default_Boolean = 0;

  public static final String PreferenceID_Enum = "Enum";
  public static final int Preference_Default_Enum = 0;

  public static final String PreferenceID_DataSet = "DataSet";
  public static final int Preference_Default_DataSet = 200;

  public static final String PreferenceID_EdpApiVersion = "EdpApiVersion";
  /**
   * A double default; Preferences.getDouble returns it when the key is absent or its stored text
   * does not parse as a double.
   */
  public static final double Preference_Default_EdpApiVersion = 3.11;

  // table modes
  public static final boolean Preference_Default_RowSelection = true;

  // export
  public static final String PreferenceID_ExportFile = "LastExportFile";
  /**
   * The key is "LastExportFile", not the constant's name; the default is a bare file name.
   */
  public static final String Preference_Default_ExportFile = "export.exp";

  public static final String PreferenceID_ExportFieldSeparator = "ExportFieldSeparator";
  /**
   * Export defaults are a semicolon as field separator and "#" as the newline replacement string,
   * both single characters.
   */
  public static final String Preference_Default_ExportFieldSeparator = ";";

  public static final String PreferenceID_ExportNewLineReplacement = "ExportNewLineReplacement";
  public static final String Preference_Default_ExportNewLineReplacement = "#";

  public static final String PreferenceID_ExportFieldNames = "ExportFields";
  /**
   * Export field names are on by default.
   */
  public static final boolean Preference_Default_ExportFieldNames = true;

  public static final String PreferenceID_HighlightColumn = "HighlightColumn";
  /**
   * Column highlighting is off by default; its color uses the HighlightColumnColor keys below.
   */
  public static final boolean Preference_Default_HighlightColumn = false;

  // default colors
  public static final String PreferenceID_HeaderFieldColor = "HeaderFieldColor";
  /**
   * The RGB default and the three component defaults agree here: 255 each, white.
   */
  public static final RGB Preference_Default_HeaderFieldColor = new RGB(255, 255, 255);
  public static final String PreferenceID_HeaderFieldColor_r = "HeaderFieldColor_r";
  public static final String PreferenceID_HeaderFieldColor_g = "HeaderFieldColor_g";
  public static final String PreferenceID_HeaderFieldColor_b = "HeaderFieldColor_b";
  public static final int Preference_Default_HeaderFieldColor_r = 255;
  public static final int Preference_Default_HeaderFieldColor_g = 255;
  public static final int Preference_Default_HeaderFieldColor_b = 255;

  public static final String PreferenceID_TableFieldColor = "TableFieldColor";
  /**
   * The RGB default and the component defaults agree here: 244 each.
   */
  public static final RGB Preference_Default_TableFieldColor = new RGB(244, 244, 244);
  public static final String PreferenceID_TableFieldColor_r = "TableFieldColor_r";
  public static final String PreferenceID_TableFieldColor_g = "TableFieldColor_g";
  public static final String PreferenceID_TableFieldColor_b = "TableFieldColor_b";
  public static final int Preference_Default_TableFieldColor_r = 244;
  public static final int Preference_Default_TableFieldColor_g = 244;
  public static final int Preference_Default_TableFieldColor_b = 244;

  public static final String PreferenceID_HighlightColumnColor = "HighlightColumnColor";
  public static final RGB Preference_Default_HighlightFieldColor = new RGB(244, 244, 244);
  public static final String PreferenceID_HighlightColumnColor_r = "HighlightColumnColor_r";
  public static final String PreferenceID_HighlightColumnColor_g = "HighlightColumnColor_g";
  public static final String PreferenceID_HighlightColumnColor_b = "HighlightColumnColor_b";
  /**
   * The component defaults give (0, 255, 0).
   */
  public static final int Preference_Default_HighlightColumnColor_r = 0;
  public static final int Preference_Default_HighlightColumnColor_g = 255;
  public static final int Preference_Default_HighlightColumnColor_b = 0;

  public static final String PreferenceID_SourceTableDiffColor = "SourceTableDiffColor";
  public static final RGB Preference_Default_SourceTableDiffColor = new RGB(244, 244, 244);
  public static final String PreferenceID_SourceTableDiffColor_r = "SourceTableDiffColor_r";
  public static final String PreferenceID_SourceTableDiffColor_g = "SourceTableDiffColor_g";
  public static final String PreferenceID_SourceTableDiffColor_b = "SourceTableDiffColor_b";
  /**
   * The component defaults give (0, 128, 192).
   */
  public static final int Preference_Default_SourceTableDiffColor_r = 0;
  public static final int Preference_Default_SourceTableDiffColor_g = 128;
  public static final int Preference_Default_SourceTableDiffColor_b = 192;

  public static final String PreferenceID_SourceHeaderDiffColor = "SourceHeaderDiffColor";
  public static final RGB Preference_Default_SourceHeaderDiffColor = new RGB(255, 255, 255);
  public static final String PreferenceID_SourceHeaderDiffColor_r = "SourceHeaderDiffColor_r";
  public static final String PreferenceID_SourceHeaderDiffColor_g = "SourceHeaderDiffColor_g";
  public static final String PreferenceID_SourceHeaderDiffColor_b = "SourceHeaderDiffColor_b";
  /**
   * The component defaults give (223, 255, 255).
   */
  public static final int Preference_Default_SourceHeaderDiffColor_r = 223;
  public static final int Preference_Default_SourceHeaderDiffColor_g = 255;
  public static final int Preference_Default_SourceHeaderDiffColor_b = 255;

  public static final String PreferenceID_DestinationTableDiffColor = "DestinationTableDiffColor";
  public static final RGB Preference_Default_DestinationTableDiffColor = new RGB(244, 244, 244);
  public static final String PreferenceID_DestinationTableDiffColor_r =
      "DestinationTableDiffColor_r";
  public static final String PreferenceID_DestinationTableDiffColor_g =
      "DestinationTableDiffColor_g";
  public static final String PreferenceID_DestinationTableDiffColor_b =
      "DestinationTableDiffColor_b";
  /**
   * The component defaults give (0, 255, 0).
   */
  public static final int Preference_Default_DestinationTableDiffColor_r = 0;
  public static final int Preference_Default_DestinationTableDiffColor_g = 255;
  public static final int Preference_Default_DestinationTableDiffColor_b = 0;

  public static final String PreferenceID_DestinationHeaderDiffColor = "DestinationHeaderDiffColor";
  public static final RGB Preference_Default_DestinationHeaderDiffColor = new RGB(255, 255, 255);
  public static final String PreferenceID_DestinationHeaderDiffColor_r =
      "DestinationHeaderDiffColor_r";
  public static final String PreferenceID_DestinationHeaderDiffColor_g =
      "DestinationHeaderDiffColor_g";
  public static final String PreferenceID_DestinationHeaderDiffColor_b =
      "DestinationHeaderDiffColor_b";
  /**
   * The component defaults give (223, 255, 223).
   */
  public static final int Preference_Default_DestinationHeaderDiffColor_r = 223;
  public static final int Preference_Default_DestinationHeaderDiffColor_g = 255;
  public static final int Preference_Default_DestinationHeaderDiffColor_b = 223;

  /**
   * This color is given as component keys only; its defaults give (255, 0, 128).
   */
  public static final String PreferenceID_MissingTableDiffColor_r = "MissingTableDiffColor_r";
  public static final String PreferenceID_MissingTableDiffColor_g = "MissingTableDiffColor_g";
  public static final String PreferenceID_MissingTableDiffColor_b = "MissingTableDiffColor_b";
  public static final int Preference_Default_MissingTableDiffColor_r = 255;
  public static final int Preference_Default_MissingTableDiffColor_g = 0;
  public static final int Preference_Default_MissingTableDiffColor_b = 128;

  public static final String PreferenceID_MissingHeaderDiffColor = "MissingHeaderDiffColor";
  public static final RGB Preference_Default_MissingHeaderDiffColor = new RGB(255, 255, 255);
  public static final String PreferenceID_MissingHeaderDiffColor_r = "MissingHeaderDiffColor_r";
  public static final String PreferenceID_MissingHeaderDiffColor_g = "MissingHeaderDiffColor_g";
  public static final String PreferenceID_MissingHeaderDiffColor_b = "MissingHeaderDiffColor_b";
  /**
   * The component defaults give (255, 217, 217).
   */
  public static final int Preference_Default_MissingHeaderDiffColor_r = 255;
  public static final int Preference_Default_MissingHeaderDiffColor_g = 217;
  public static final int Preference_Default_MissingHeaderDiffColor_b = 217;

  // edit mode
  public static final String PreferenceID_EditMode = "EditMode";
  /**
   * Edit mode, diff mode and marking of additional changes are all off by default.
   */
  public static final boolean Preference_Default_EditModeEnabled = false;

  // Diff mode
  public static final String PreferenceID_DiffMode = "DiffMode";
  public static final boolean Preference_Default_DiffModeEnabled = false;

  // mark additional changes
  public static final String PreferenceID_MarkAdditionalChanges = "MarkAdditionalChanges";
  public static final boolean Preference_Default_MarkAdditionalChanges = false;

  // mark additional changes duration
  public static final String PreferenceID_MarkAdditionalChangesDuration =
      "MarkAdditionalChangesDuration";
  /**
   * The duration default is the int 400; its unit is set by whichever code reads it.
   */
  public static final int Preference_Default_MarkAdditionalChangesDuration = 400;

}
