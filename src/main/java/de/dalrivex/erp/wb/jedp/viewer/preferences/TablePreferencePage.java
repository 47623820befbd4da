/*
 * Lets the user choose which table and field properties are preselected, with one checkbox for
 * each entry in two static Editor arrays. Each Editor pairs a preference key with a caption and a
 * number. createContents makes a checkbox per entry, seeds it from the plug-in store and keeps the
 * button in that entry; performOk and performDefaults then work through those kept buttons.
 * Because the arrays are static, the buttons are shared state: createContents must run before
 * either method, and they act on the most recently created page's buttons.
 */
package de.dalrivex.erp.wb.jedp.viewer.preferences;

import de.dalrivex.erp.wb.jedp.viewer.Activator;
import de.dalrivex.erp.wb.jedp.viewer.internal.i18n.Messages;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Default preferences for the table and field view.
 * The selected properties are the default for the fields
 * and tables, which are showed from the connection at
 * the beginning. 
 */

public class TablePreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * Entry shared by the static arrays, PreferenceInitializer (which reads preferenceName to
	 * register a true default) and this page's checkbox.
	 */
	public static class Editor {

		/**
		 * Set in createContents and null until the page has been built, so getEditor() callers
		 * depend on that order.
		 */
		private Button editor = null;

		public String preferenceName;

		public String description;
		
		/**
		 * Kept with each entry; in both arrays it equals the number appended to the key, such as
		 * TABLE + 6 with 6.
		 */
		public int edpConstant;

		/**
		 * Constructor
		 * 
		 * @param preferenceName
		 *            The name used for this preference inside the
		 *            preference store.
		 * @param description
		 *            Description of this preference, which is
		 *            presented in the UI.
		 * @param edpConstant
		 *            EdpTable/Field constant for this property.
		 */
		public Editor(final String preferenceName, final String description, final int edpConstant) {
			this.preferenceName = preferenceName;
			this.description = description;
			this.edpConstant = edpConstant;
		}

		public void setEditor(Button editor) {
			this.editor = editor;
		}

		public Button getEditor() {
			return this.editor;
		}

	}

	/**
	 * Key prefixes: concatenating the entry number gives keys such as "TABLE12" and "FIELD4", so a
	 * table key and a field key never collide even when they share a number.
	 */
	private static final String TABLE = "TABLE";

	private static final String FIELD = "FIELD";

	// +++ table settings +++

	public static Editor[] tableEditors = { 
		new Editor(TABLE + 1, Messages.TablePreferencePage_table_name,
			1),
		new Editor(TABLE + 2,
			Messages.TablePreferencePage_table_description,
			2),
		new Editor(TABLE + 3, Messages.TablePreferencePage_id,
			3),
		new Editor(TABLE + 5, Messages.TablePreferencePage_type,
			5),

		new Editor(TABLE + 7, Messages.TablePreferencePage_database_name,
			7),
		new Editor(TABLE + 10, Messages.TablePreferencePage_group_name,
			10),
		new Editor(TABLE + 11, Messages.TablePreferencePage_table,
			11),
		new Editor(TABLE + 12, Messages.TablePreferencePage_filing_mode,
			12),

		new Editor(TABLE + 6, Messages.TablePreferencePage_database_number,
			6),
		new Editor(TABLE + 9, Messages.TablePreferencePage_group_number,
			9),
		new Editor(TABLE + 8, Messages.TablePreferencePage_group_bits,
			8),
		new Editor(TABLE + 4, Messages.TablePreferencePage_type_id,
			4) };

	// +++ field settings +++

	public static Editor[] fieldEditors = { 
		new Editor(FIELD + 1,  
			Messages.TablePreferencePage_17,
			1),
		new Editor(FIELD + 2, 
			Messages.TablePreferencePage_19,
			2),
		new Editor(FIELD + 3,  
			Messages.TablePreferencePage_21,
			3),
		new Editor(FIELD + 5, 
			Messages.TablePreferencePage_23,
			5),
		new Editor(FIELD + 4, 
			Messages.TablePreferencePage_25,
			4),
		new Editor(FIELD + 6,  
			Messages.TablePreferencePage_27,
			6),
		new Editor(FIELD + 7,  
			Messages.TablePreferencePage_29,
			7),

		new Editor(FIELD + 13, 
			Messages.TablePreferencePage_32,
			13),
		new Editor(FIELD + 12, 
			Messages.TablePreferencePage_34,
			12),
		new Editor(FIELD + 8, 
			Messages.TablePreferencePage_36,
			8),
		new Editor(FIELD + 10, 
			Messages.TablePreferencePage_38,
			10),
		new Editor(FIELD + 11, 
			Messages.TablePreferencePage_40,
		 	11),
		new Editor(FIELD + 9, 
			Messages.TablePreferencePage_42,
			9) };

	private Composite mainComposite = null;

	/**
	 * Runs before createContents, so the getBoolean seeding and the writes in performOk use the
	 * plug-in's store.
	 */
	public void init(final IWorkbench workbench) {
		this.setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}

	// +++ methods +++

	public Control createContents(final Composite parent) {

		Button button = null;
		
		// main composite
		this.mainComposite = new Composite(parent, SWT.NONE);
		final GridData pageCompositeData = new GridData(GridData.FILL_BOTH);
		this.mainComposite.setLayoutData(pageCompositeData);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		this.mainComposite.setLayout(layout);

		// +++ table preferences +++

		final Group tableGroup = new Group(this.mainComposite,
				SWT.SHADOW_OUT);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		tableGroup.setLayoutData(data);
		tableGroup.setText(Messages.TablePreferencePage_30);

		GridLayout tableGroupLayout = new GridLayout();
		tableGroupLayout.numColumns = 2;
		tableGroup.setLayout(tableGroupLayout);

		// Checkboxes follow array order, not key order, two per row. The 12 table entries fill six
		// rows, with TABLE1 and TABLE2 first and TABLE8 and TABLE4 last. Reordering the array
		// moves checkboxes without changing their keys.
		for (int index = 0; index < TablePreferencePage.tableEditors.length; index++) {
			button = new Button(tableGroup, SWT.CHECK);
			button.setText(TablePreferencePage.tableEditors[index].description);
			// getBoolean gives the user's value if set, else the true default from
			// PreferenceInitializer, else false.
			button.setSelection(this.getPreferenceStore().getBoolean(
					TablePreferencePage.tableEditors[index].preferenceName));

			// Replaces any button kept from an earlier page instance, because the array is shared
			// by all instances.
			TablePreferencePage.tableEditors[index].setEditor(button);
		}
		tableGroup.pack();

		// +++ field preferences +++

		final Group fieldGroup = new Group(this.mainComposite,
				SWT.SHADOW_OUT);
		data = new GridData(GridData.FILL_HORIZONTAL);
		fieldGroup.setLayoutData(data);
		fieldGroup.setText(Messages.TablePreferencePage_31);

		GridLayout fieldGroupLayout = new GridLayout();
		fieldGroupLayout.numColumns = 2;
		fieldGroup.setLayout(fieldGroupLayout);

		// The 13 field entries in two columns leave FIELD9 alone on the seventh row.
		for (int index = 0; index < TablePreferencePage.fieldEditors.length; index++) {
			button = new Button(fieldGroup, SWT.CHECK);
			button.setText(TablePreferencePage.fieldEditors[index].description);
			button.setSelection(this.getPreferenceStore().getBoolean(
					TablePreferencePage.fieldEditors[index].preferenceName));

			TablePreferencePage.fieldEditors[index].setEditor(button);
		}
		fieldGroup.pack();

		return this.mainComposite;

	}

	@Override
	public boolean performOk() {

		// store preferences
		final IPreferenceStore preferenceStore = this.getPreferenceStore();

		// Writes each checkbox state under its entry's key; an entry whose page has not been built
		// has no button, and getEditor() returns null here.
		for (int index = 0; index < TablePreferencePage.tableEditors.length; index++) {
			preferenceStore.setValue(
					TablePreferencePage.tableEditors[index].preferenceName,
					TablePreferencePage.tableEditors[index].getEditor()
							.getSelection());
		}

		for (int index = 0; index < TablePreferencePage.fieldEditors.length; index++) {
			preferenceStore.setValue(
					TablePreferencePage.fieldEditors[index].preferenceName,
					TablePreferencePage.fieldEditors[index].getEditor()
							.getSelection());
		}

		final boolean performOk = super.performOk();

		return performOk;
	}

	/**
	 * Resets only the checkboxes to true, matching the defaults PreferenceInitializer registers;
	 * nothing reaches the store until performOk.
	 */
	@Override
	protected void performDefaults() {
		// set default preferences
		for (int index = 0; index < TablePreferencePage.tableEditors.length; index++) {
			TablePreferencePage.tableEditors[index].getEditor().setSelection(true);
		}
		for (int index = 0; index < TablePreferencePage.fieldEditors.length; index++) {
			TablePreferencePage.fieldEditors[index].getEditor().setSelection(true);
		}
		
		super.performDefaults();
	}

}
