/*
 * Edits the export settings (field separator, line-break replacement, whether to write field
 * names) and the editor settings (edit mode, marking of additional changes and its duration) on
 * one workbench preference page. init points the page at the plug-in's preference store, and
 * createContents builds two grouped sections and loads each widget from that store. performOk
 * writes every widget value back, while performDefaults refills the widgets from the store's
 * default layer without writing anything. A modify listener on the duration field revalidates it
 * on each change and keeps the page invalid, with an error shown, while the text is not an
 * integer.
 */
package de.dalrivex.erp.wb.jedp.viewer.preferences;

import de.dalrivex.erp.wb.jedp.viewer.Activator;
import de.dalrivex.erp.wb.jedp.viewer.PreferencesConstants;
import de.dalrivex.erp.wb.jedp.viewer.internal.i18n.Messages;

import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * General preference page which allows to set
 * jedp preferences.
 */

public class GeneralPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * Root composite handed back to the preference dialog; every widget below is its descendant
	 * and is disposed with it.
	 */
	private Composite pageComposite = null;

	private Text fieldSeparator = null;

	private Text newLineSeparator = null;

	private Button exportFieldsButton = null;

	private Button editModeButton = null, markAdditionalChanges = null,
			diffModeButton = null;
	
	
	protected Text markAdditionalChangesDuration = null;

	/**
	 * Read during instance initialization, which loads Messages first if needed, so the text is
	 * already filled in. The same string labels the duration field and names it in the validation
	 * error.
	 */
	protected String macdText = Messages.EditorPreferencePage_0;

	private ColorSelector sourceHeaderDiffColor = null,
			sourceTableDiffColor = null, destinationHeaderDiffColor = null,
			destinationTableDiffColor = null, missingHeaderDiffColor = null,
			missingTableDiffColor = null;

	/**
	 * The workbench calls this before createContents, so every getPreferenceStore() call on this
	 * page reads and writes the plug-in's store.
	 */
	public void init(final IWorkbench workbench) {
		this.setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}

	// +++ methods +++

	public Control createContents(final Composite parent) {

		Label label = null;

		// main composite
		this.pageComposite = new Composite(parent, SWT.NONE);
		final GridData pageCompositeData = new GridData(GridData.FILL_BOTH);
		this.pageComposite.setLayoutData(pageCompositeData);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 1;
		this.pageComposite.setLayout(layout);

		// +++ export preferences +++

		GridLayout exportGroupLayout = new GridLayout();
		// Two columns pair each label with its text field; the export-fields checkbox that follows
		// ends up alone in the first cell of the third row.
		exportGroupLayout.numColumns = 2;
		final Group exportGroup = new Group(this.pageComposite, SWT.SHADOW_OUT);
		exportGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		exportGroup.setText(Messages.ExportPreferencePage_0);
		exportGroup.setLayout(exportGroupLayout);

		// +++ field separator +++

		label = new Label(exportGroup, SWT.NONE);
		label.setText(Messages.ExportPreferencePage_1);

		this.fieldSeparator = new Text(exportGroup, SWT.BORDER);
		this.fieldSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// getString gives the user's value, else the store default, else an empty string.
		this.fieldSeparator.setText(this.getPreferenceStore().getString(
				PreferencesConstants.PreferenceID_ExportFieldSeparator));

		// +++ new line separator +++

		label = new Label(exportGroup, SWT.NONE);
		label.setText(Messages.ExportPreferencePage_2);

		this.newLineSeparator = new Text(exportGroup, SWT.BORDER);
		this.newLineSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		this.newLineSeparator.setText(this.getPreferenceStore().getString(
				PreferencesConstants.PreferenceID_ExportNewLineReplacement));

		// +++ export fields +++

		this.exportFieldsButton = new Button(exportGroup, SWT.CHECK);
		this.exportFieldsButton.setText(Messages.ExportPreferencePage_3);
		this.exportFieldsButton.setSelection(this.getPreferenceStore().getBoolean(
				PreferencesConstants.PreferenceID_ExportFieldNames));

		// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
		// edp editor preferences

		GridLayout layoutGroup = new GridLayout();
		layoutGroup.numColumns = 2;
		final Group group = new Group(this.pageComposite, SWT.SHADOW_OUT);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group.setText(Messages.EditorPreferencePage_1);
		group.setLayout(layoutGroup);

		// +++ edit mode button +++

		this.editModeButton = new Button(group, SWT.CHECK);
		this.editModeButton.setText(Messages.EditorPreferencePage_2);
		this.editModeButton.setSelection(this.getPreferenceStore().getBoolean(
				PreferencesConstants.PreferenceID_EditMode));

		// +++ mark additional changes +++

		label = new Label(group, SWT.NONE);

		this.markAdditionalChanges = new Button(group, SWT.CHECK);
		this.markAdditionalChanges.setText(Messages.EditorPreferencePage_3);
		this.markAdditionalChanges.setSelection(this.getPreferenceStore()
				.getBoolean(
						PreferencesConstants.PreferenceID_MarkAdditionalChanges));

		// The editor group has two columns. The edit-mode checkbox and the empty label above fill
		// row one, and the mark-changes checkbox and this empty label fill row two. That leaves
		// the duration label and its text field on row three.
		label = new Label(group, SWT.NONE);

		// +++ MAC duration +++

		label = new Label(group, SWT.NONE);
		label.setText(Messages.EditorPreferencePage_0);

		this.markAdditionalChangesDuration = new Text(group, SWT.BORDER);
		this.markAdditionalChangesDuration.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// getInt yields an int, and concatenating it with "" turns, for example, 30 into "30"; an
		// unset key with no default shows "0".
		this.markAdditionalChangesDuration.setText(""
				+ this.getPreferenceStore().getInt(
						PreferencesConstants.PreferenceID_MarkAdditionalChangesDuration));
		// Fires on each keystroke and also on programmatic setText, so the reset in
		// performDefaults revalidates the field as well.
		this.markAdditionalChangesDuration.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				GeneralPreferencePage.this
						.checkMarkAdditionalChangesDuration(GeneralPreferencePage.this.markAdditionalChangesDuration
								.getText());
			}
		});

		return this.pageComposite;

	}

	@Override
	public boolean performOk() {
		// store preferences
		final IPreferenceStore preferenceStore = this.getPreferenceStore();
		preferenceStore.setValue(
				PreferencesConstants.PreferenceID_ExportFieldSeparator,
				this.fieldSeparator.getText());
		preferenceStore.setValue(
				PreferencesConstants.PreferenceID_ExportNewLineReplacement,
				this.newLineSeparator.getText());
		preferenceStore.setValue(
				PreferencesConstants.PreferenceID_ExportFieldNames,
				this.exportFieldsButton.getSelection());

		preferenceStore.setValue(
				PreferencesConstants.PreferenceID_EditMode,
				this.editModeButton.getSelection());
		preferenceStore.setValue(
				PreferencesConstants.PreferenceID_MarkAdditionalChanges,
				this.markAdditionalChanges.getSelection());
		// parseInt reads the same text the listener checks. Text it rejects, such as "" or "5 "
		// with a trailing space, throws NumberFormatException here. Saving therefore assumes the
		// page is still valid, as the listener requires.
		preferenceStore.setValue(
				PreferencesConstants.PreferenceID_MarkAdditionalChangesDuration,
				Integer.parseInt(this.markAdditionalChangesDuration.getText()));

		// PreferencePage.performOk returns true, so the page reports success once all six values
		// are written.
		return super.performOk();
	}

	/**
	 * Only the widgets change here; the store keeps its values until performOk writes them, so
	 * cancelling after Restore Defaults leaves the settings as they were.
	 */
	@Override
	protected void performDefaults() {
		// set default preferences
		final IPreferenceStore preferenceStore = this.getPreferenceStore();

		// getDefault* reads the store's default layer rather than the user's current values.
		this.fieldSeparator.setText(preferenceStore
				.getDefaultString(PreferencesConstants.PreferenceID_ExportFieldSeparator));
		this.newLineSeparator
				.setText(preferenceStore
						.getDefaultString(PreferencesConstants.PreferenceID_ExportNewLineReplacement));
		this.exportFieldsButton.setSelection(preferenceStore
				.getDefaultBoolean(PreferencesConstants.PreferenceID_ExportFieldNames));

		this.editModeButton.setSelection(preferenceStore
				.getDefaultBoolean(PreferencesConstants.PreferenceID_EditMode));
		this.markAdditionalChanges
				.setSelection(preferenceStore
						.getDefaultBoolean(PreferencesConstants.PreferenceID_MarkAdditionalChanges));
		// This setText fires the modify listener, which clears an earlier duration error once the
		// default parses.
		this.markAdditionalChangesDuration.setText(""
				+ preferenceStore
						.getDefaultInt(PreferencesConstants.PreferenceID_MarkAdditionalChangesDuration));

		// the diff widgets are not created on this page
		if (this.diffModeButton != null) {
			this.diffModeButton.setSelection(preferenceStore
					.getDefaultBoolean(PreferencesConstants.PreferenceID_DiffMode));

			this.sourceHeaderDiffColor.setColorValue(new RGB(223, 255, 255));
			this.sourceTableDiffColor.setColorValue(new RGB(0, 128, 192));

			this.destinationHeaderDiffColor.setColorValue(new RGB(223, 255, 223));
			this.destinationTableDiffColor.setColorValue(new RGB(0, 255, 0));

			this.missingHeaderDiffColor.setColorValue(new RGB(255, 217, 217));
			this.missingTableDiffColor.setColorValue(new RGB(255, 0, 128));
		}

		super.performDefaults();
	}

	/**
	 * Valid means exactly what Integer.parseInt accepts: "0" and "-5" pass, while "", "abc", "3.5"
	 * and "3000000000" (beyond int range) fail. On failure, focus returns to the field, the page
	 * is marked invalid and the bound EditorPreferencePage_6 text is shown. On success, both the
	 * invalid state and the message are cleared, so the latest edit alone decides the page state.
	 */
	protected void checkMarkAdditionalChangesDuration(final String text) {
		try {
			Integer.parseInt(text);
			this.setValid(true);
			this.setErrorMessage(null);
		} catch (final NumberFormatException exc) {
			this.markAdditionalChangesDuration.setFocus();
			this.setValid(false);
			this.setErrorMessage(NLS.bind(Messages.EditorPreferencePage_6,
					this.macdText));
		}
	}

}
