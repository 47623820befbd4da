package de.dalrivex.erp.wb.jedp.viewer.tests;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/** Runs the IDE workbench, in which TestRunner runs the tests, and exits with 1 when one failed. */
public class TestApplication implements IApplication {

	@Override
	public Object start(IApplicationContext context) throws Exception {
		IConfigurationElement run = Platform.getExtensionRegistry()
				.getExtension("org.eclipse.core.runtime.applications", "org.eclipse.ui.ide.workbench")
				.getConfigurationElements()[0].getChildren("run")[0];
		((IApplication) run.createExecutableExtension("class")).start(context);
		return TestRunner.failed ? Integer.valueOf(1) : IApplication.EXIT_OK;
	}

	@Override
	public void stop() {
	}
}
