/*
 * Exports the query behind the active DataView as a JSON file for the esdk import. execute first
 * opens EsdkExportWizard for the identifiers, target folder, file name and import flags. After the
 * wizard is confirmed, it needs a DataView with query settings and a default connection; otherwise
 * it returns without output. It then requests an EDP session, lets QueryConverter build the JSON
 * from the query settings and the wizard's options, and creates the file in the workspace. The
 * session is released in the finally block, so also when conversion or file creation fails.
 */
package de.dalrivex.erp.wb.jedp.viewer.view.handler;

import de.dalrivex.ceks.jedp.EDPSession;
import de.dalrivex.erp.wb.jedp.viewer.Activator;
import de.dalrivex.erp.wb.jedp.viewer.internal.LogManager;
import de.dalrivex.erp.wb.jedp.viewer.internal.i18n.Messages;
import de.dalrivex.erp.wb.jedp.viewer.utils.DBEDPUtils;
import de.dalrivex.erp.wb.jedp.viewer.view.DataView;
import de.dalrivex.erp.wb.jedp.viewer.view.QuerySettings;
import de.dalrivex.erp.wb.jedp.viewer.view.handler.esdk.EsdkExportWizard;
import de.dalrivex.tools.connector.edp.core.Connection;
import de.dalrivex.tools.connector.edp.util.ConnectionUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class ExportESDKHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		EsdkExportWizard wizard = new EsdkExportWizard();
		WizardDialog wDialog = new WizardDialog(HandlerUtil.getActiveShell(event), wizard);
		// Any result but OK, such as a cancel, ends the command before the view or the connection
		// are looked at.
		if (wDialog.open() != WizardDialog.OK) {
			return null;
		}

		String identifiers = wizard.getIdentifiers();
		String fileName = wizard.getFileName();
		IPath path = wizard.getContainerFullPath();
		boolean importOnce = wizard.isImportOnce();
		boolean standard = wizard.isStandard();
		boolean importModeTolerant = wizard.isImportModeTolerant();
		boolean importModeNormal = wizard.isImportModeNormal();
		boolean rowImportModeClearBeforeImport = wizard.isRowImportModeClearBeforeImport();
		boolean rowImportModeAlwaysAdd = wizard.isRowImportModeAlwaysAdd();
		boolean rowImportModeUpdateMatching = wizard.isRowImportModeUpdateMatching();

		// The view is checked only after the wizard closes, so a confirmed wizard without an
		// active DataView produces no file.
		IWorkbenchPart activePart = HandlerUtil.getActivePart(event);
		if (!(activePart instanceof DataView)) {
			return null;
		}

		DataView dataView = (DataView) activePart;
		QuerySettings querySettings = dataView.getQuerySettings();
		if (querySettings == null) {
			return null;
		}

		Connection connection = ConnectionUtils.getDefaultConnection();
		if (connection == null) {
			return null;
		}

		EDPSession session = null;
		try {
			// Requested inside try so that the finally block releases it even when a later step
			// throws.
			session = connection.requestEDPSession();
			if (session == null) {
				return null;
			}

			QueryConverter qc = new QueryConverter();
			// The flags are passed in the order the constructor declares them; all are booleans,
			// so a swapped pair would still compile.
			QueryConverter.Options options = new QueryConverter.Options(identifiers, importOnce, standard,
					importModeTolerant, importModeNormal, rowImportModeClearBeforeImport, rowImportModeAlwaysAdd,
					rowImportModeUpdateMatching);
			String json = qc.convertToESDKExportData(querySettings, options, session);

			LogManager.logWarning("Created JSON:\n" + json, this.getClass());

			// The target is the wizard's container plus the file name, e.g. /project/folder plus
			// export.json gives /project/folder/export.json.
			IPath filePath = path.append(fileName);
			// The JSON is written as UTF-8 bytes.
			InputStream result = new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
			IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(filePath);
			file.create(result, true, new NullProgressMonitor());
		} catch (Throwable t) {
			ErrorDialog.openError(HandlerUtil.getActiveShell(event), Messages.esdk_export_wizard_error_title, t.getMessage(), new Status(IStatus.ERROR, Activator.getPluginId(), t.getMessage(), t));
			LogManager.logError(t.getMessage(), t, this.getClass());
		} finally {
			DBEDPUtils.releaseSession(session);
		}

		return null;
	}
}
