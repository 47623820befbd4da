package de.dalrivex.erp.wb.jedp.viewer.view.handler.esdk;

import de.dalrivex.erp.wb.jedp.viewer.internal.i18n.Messages;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

/**
 * The page of the esdk export wizard that chooses the workspace folder and the name of the JSON
 * file.
 */
public class ExportNewFileCreationPage extends WizardNewFileCreationPage {

	public ExportNewFileCreationPage(String pageName, IStructuredSelection selection) {
		super(pageName, selection);
		setTitle(Messages.esdk_export_new_file_page_title);
		setMessage(Messages.esdk_export_new_file_page_message);
	}
}
