/*
 * Holds the viewer plug-in's localized UI strings as public static fields that the Eclipse NLS
 * mechanism fills from a properties bundle. When the class is first initialized, its static block
 * calls NLS.initializeMessages. That call looks up each field's name as a key in the bundle and
 * assigns the translated text, so the first read of any field loads the whole bundle. The
 * preference pages' field initializers and static Editor arrays are such reads. Field names
 * therefore act as bundle keys: renaming a field without renaming its key leaves that field
 * without its text. The fields stay non-final because NLS assigns them by reflection after the
 * class is loaded.
 */
package de.dalrivex.erp.wb.jedp.viewer.internal.i18n;

import org.eclipse.osgi.util.NLS;

public class Messages {

	/**
	 * Base name of the properties bundle handed to NLS in the static block; NLS searches
	 * locale-specific variants of this name before the plain file.
	 */
	private static final String BUNDLE_NAME = "de.dalrivex.erp.wb.jedp.viewer.internal.i18n.messages"; //$NON-NLS-1$

	public static String StatusLine_15;

	public static String StatusLine_17;

	public static String StatusLine_19;

	public static String StatusLine_6;

	/**
	 * Several keys may share one declaration; NLS still fills each name separately from its own
	 * key.
	 */
	public static String StatusLine_message, StatusLine_errorMessage,
			StatusLine_not_connected;

	public static String defaults_44;


	/**
	 * Declared apart from the other AssignmentView keys further down; NLS matches by field name,
	 * so where a field sits in the class has no effect on loading.
	 */
	public static String AssignmentView_no_table_selected;

	/**
	 * Captions for TablePreferencePage. The named keys and the numbered keys from _17 to _42
	 * become checkbox labels through that page's Editor arrays, while _30 and _31 title its two
	 * groups.
	 */
	public static String TablePreferencePage_table_name,
			TablePreferencePage_table_description, TablePreferencePage_id,
			TablePreferencePage_type, TablePreferencePage_database_name,
			TablePreferencePage_group_name, TablePreferencePage_table,
			TablePreferencePage_filing_mode, TablePreferencePage_17,
			TablePreferencePage_19, TablePreferencePage_21,
			TablePreferencePage_23, TablePreferencePage_25,
			TablePreferencePage_27, TablePreferencePage_30,
			TablePreferencePage_31, TablePreferencePage_32,
			TablePreferencePage_34, TablePreferencePage_36,
			TablePreferencePage_38, TablePreferencePage_40,
			TablePreferencePage_42, TablePreferencePage_database_number,
			TablePreferencePage_group_number, TablePreferencePage_group_bits,
			TablePreferencePage_type_id, TablePreferencePage_50,
			TablePreferencePage_51, TablePreferencePage_52,
			TablePreferencePage_53, TablePreferencePage_54,
			TablePreferencePage_55, TablePreferencePage_56,
			TablePreferencePage_57, TablePreferencePage_58,
			TablePreferencePage_59, TablePreferencePage_60,
			TablePreferencePage_61, TablePreferencePage_62,
			TablePreferencePage_63,TablePreferencePage_64;


	public static String yes, no;

	// ------------------------------------------------------------------

	// +++ actions +++

	public static String command_optimize_column_widths;

	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	// data viewer

	public static String DataView_0, DataView_1, DataView_2, DataView_3,
			DataView_4, DataView_5, DataView_6, DataView_7, DataView_8,
			DataView_9, DataView_10, DataView_11, DataView_12,
			DataView_17, DataView_18, DataView_21, DataView_24,
			DataView_27, DataView_28, DataView_32, DataView_35,
			DataView_43, DataView_48, DataView_49, DataView_85, DataView_98,
			DataView_105, DataView_109, DataView_110, DataView_111;

	public static String DataView_exporting_error_title,
			DataView_exporting_error_message;

	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	// enumeration details

	public static String EnumerationDetailView_2,
			EnumerationDetailView_3, EnumerationDetailView_4,
			EnumerationDetailView_5, EnumerationDetailView_15,
			EnumerationDetailView_19, EnumerationDetailView_20;

	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	// enumeration summary

	public static String EnumerationSummaryView_2,
			EnumerationSummaryView_3, EnumerationSummaryView_4,
			EnumerationSummaryView_5, EnumerationSummaryView_14,
			EnumerationSummaryView_15, EnumerationSummaryView_19,
			EnumerationSummaryView_22, EnumerationSummaryView_27,
			EnumerationSummaryView_31;

	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	// field viewer

	public static String FieldView_add_field_from_reference,
			FieldView_field_name, FieldView_category, FieldView_length,
			FieldView_type, FieldView_description, FieldView_table_field,
			FieldView_skip_field, FieldView_remove_referenced_field,
			FieldView_field_not_reference, FieldView_select_table,
			FieldView_field_already_exists, FieldView_select_all_fields,
			FieldView_select_no_fields, FieldView_connection_not_active,
			FieldView_table_read_out, FieldView_select_all_header_fields,
			FieldView_select_all_table_fields, FieldView_field,
			FieldView_selected_fields, FieldView_alias,
			FieldView_custom_field, FieldView_english_field_name,
			FieldView_display_priority, FieldView_edit_priority, FieldView_screen_protection_id;

	public static String FieldView_undefined, FieldView_always_protected,
			FieldView_core_controlled, FieldView_editable,
			FieldView_field_hidden, FieldView_only_new_editable,
			FieldView_view_editable, FieldView_view_core_controlled,
			FieldView_no_valid_value;

	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	// table viewer

	public static String TableView_1, TableView_2,
			TableView_3, TableView_4, TableView_5,
			TableView_6, TableView_7, TableView_8, TableView_9,
			TableView_22, TableView_31, TableView_40,
			TableView_45, TableView_46, TableView_47, TableView_48,
			TableView_54, TableView_56, TableView_58, TableView_62,
			TableView_64, TableView_66, TableView_68, TableView_71;

	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	// assignment expert

	public static String AssignmentExpertView_example_label,
			AssignmentExpertView_example, AssignmentExpertView_reference_label,
			AssignmentExpertView_add, AssignmentExpertView_error_field_view_not_open,
			AssignmentExpertView_field_must_not_be_empty;

	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	// assignment selector

	public static String AssignmentView_update,
			AssignmentView_6, AssignmentView_5,
			AssignmentView_view_all_fields;

	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	// edit selection

	public static String EditSelection_1,
			EditSelection_4, EditSelection_7,
			EditSelection_11, EditSelection_13,
			EditSelection_27;

	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	// conditions viewer

	public static String ConditionsView_6,
			ConditionsView_15, ConditionsView_no_table_selected, ConditionsView_27;

	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	// data explorer

	public static String data_explorer_title;

	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	// preferences

	public static String ExportPreferencePage_0,
			ExportPreferencePage_1, ExportPreferencePage_2,
			ExportPreferencePage_3;

	public static String DiffPreferencePage_0,
			DiffPreferencePage_1, DiffPreferencePage_2,
			DiffPreferencePage_3;

	public static String DiffPreferencePage_4, DiffPreferencePage_5,
			DiffPreferencePage_6;

	/**
	 * EditorPreferencePage_0 labels the duration field and is also the argument bound into _6 by
	 * NLS.bind. The {0} placeholder in _6 therefore receives the field label; if the text has no
	 * placeholder, the label is simply not shown.
	 */
	public static String EditorPreferencePage_0,
			EditorPreferencePage_1, EditorPreferencePage_2,
			EditorPreferencePage_3, EditorPreferencePage_6;

	public static String GeneralPreferencePage_1;

	/**
	 * Declared apart from the other TablePreferencePage keys but read the same way, as the caption
	 * of the FIELD7 checkbox.
	 */
	public static String TablePreferencePage_29;

	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	// et cetera pp.

	public static String esdk_export_wizard_error_title;

	public static String esdk_export_new_file_page_title,
			esdk_export_new_file_page_message;

	// ------------------------------------------------------------------

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

}
