/*
 * Collects an export target file and a set of import options over two wizard pages, then copies
 * them into plain fields that the caller reads after the dialog closes. addPages builds the file
 * page and the options page and pre-fills the file page from a dedicated dialog-settings section.
 * canFinish enables Finish only with a container path, a non-empty file name and an identifiers
 * value that is empty or limited to letters, digits and commas. performFinish writes name and path
 * back to those settings and snapshots each option; until then the getters return null or false.
 */
package de.dalrivex.erp.wb.jedp.viewer.view.handler.esdk;

import de.dalrivex.erp.wb.jedp.viewer.Activator;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class EsdkExportWizard extends Wizard implements INewWizard {

	private static final String SETTING_NODE = "Export_ESDK";
	private static final String DEFAULT_FILENAME = "mydata.json";

	private static final String SETTING_PATH = "PATH";
	private static final String SETTING_FILENAME = "FILENAME";


	private ExportPropertiesPage exportPropertiesPage;
	private ExportNewFileCreationPage newFileCreationPage;
	private IStructuredSelection selection;

	String identifiers;
	boolean importOnce;
	boolean standard;
	boolean importModeNormal;
	boolean importModeTolerant;
	boolean rowImportModeClearBeforeImport;
	boolean rowImportModeAlwaysAdd;
	boolean rowImportModeUpdateMatching;
	String fileName;
	IPath containerFullPath;

	/**
	 * The settings section named by SETTING_NODE is fetched or created inside the plugin's dialog
	 * settings, so addPages and performFinish read and write the same node.
	 */
	public EsdkExportWizard() {
		setDialogSettings(DialogSettings.getOrCreateSection(Activator
				.getDefault().getDialogSettings(), SETTING_NODE));
	}

	/**
	 * Both pages must already exist, since addPages creates them. Example: "guid,code1" passes,
	 * "guid; code1" fails because the semicolon and space remain after stripping, and a cleared
	 * field passes as empty.
	 */
	@Override
	public boolean canFinish() {
		if (newFileCreationPage.getContainerFullPath() == null)
			return false;
		// a cleared name field gives an empty name
		if (newFileCreationPage.getFileName() == null || newFileCreationPage.getFileName().isEmpty())
			return false;

		String identifiers = exportPropertiesPage.getIdentifiers();
		if (identifiers == null || identifiers.isEmpty()) {
			return true;
		}

		// The tester deletes every letter, digit and comma and succeeds only if nothing is left,
		// so ",," or a trailing comma is still accepted.
		return IdentifiersTester.containsCharactersNumbersAndCommas(identifiers);
	}

	/**
	 * canFinish has already required a non-null path, which the toString call below relies on.
	 */
	@Override
	public boolean performFinish() {
		fileName = newFileCreationPage.getFileName();
		containerFullPath = newFileCreationPage.getContainerFullPath();

		IDialogSettings settings = getDialogSettings();
		settings.put(SETTING_FILENAME, fileName);
		settings.put(SETTING_PATH, containerFullPath.toString());

		identifiers = exportPropertiesPage.getIdentifiers();

		importOnce = exportPropertiesPage.getImportOnce();
		standard = exportPropertiesPage.getStandard();

		importModeTolerant = exportPropertiesPage.getImportModeTolerant();
		importModeNormal = exportPropertiesPage.getImportModeNormal();

		rowImportModeClearBeforeImport = exportPropertiesPage.getRowImportModeClearBeforeImport();
		rowImportModeAlwaysAdd = exportPropertiesPage.getRowImportModeAlwaysAdd();
		rowImportModeUpdateMatching = exportPropertiesPage.getRowImportModeUpdateMatching();

		return true;
	}

	/**
	 * The pages are shown in the order they are added, file page first. The selection is always
	 * the workspace root, replacing whatever init stored.
	 */
	@Override
	public void addPages() {
		selection = new StructuredSelection(ResourcesPlugin.getWorkspace()
				.getRoot());
		newFileCreationPage = new ExportNewFileCreationPage("newFile", selection);
		addPage(newFileCreationPage);

		this.exportPropertiesPage = new ExportPropertiesPage();
		addPage(exportPropertiesPage);

		IDialogSettings settings = getDialogSettings();
		String fileName = settings.get(SETTING_FILENAME);
		String pathString = settings.get(SETTING_PATH);

		// default filename
		if(fileName == null) {
			newFileCreationPage.setFileName(DEFAULT_FILENAME);
		}
		else {
			newFileCreationPage.setFileName(fileName);
		}

		// default path
		if(pathString != null) {
			newFileCreationPage.setContainerFullPath(new Path(pathString));
		}

	}

	/**
	 * addPages overwrites this selection with the workspace root.
	 */
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;
	}

	public String getIdentifiers() {
		return identifiers;
	}

	public boolean isStandard() {
		return standard;
	}

	public boolean isImportOnce() {
		return importOnce;
	}

	public boolean isImportModeTolerant() {
		return importModeTolerant;
	}

	public boolean isImportModeNormal() {
		return importModeNormal;
	}

	public boolean isRowImportModeAlwaysAdd() {
		return rowImportModeAlwaysAdd;
	}

	public boolean isRowImportModeClearBeforeImport() {
		return rowImportModeClearBeforeImport;
	}

	public boolean isRowImportModeUpdateMatching() {
		return rowImportModeUpdateMatching;
	}

	public String getFileName() {
		return fileName;
	}

	public IPath getContainerFullPath() {
		return containerFullPath;
	}

}
