/* Stand-in for the maker's platform library, which can't be had (see README): hands on to PlatformUI. */
package de.dalrivex.platform.ui.utils;

import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class WorkbenchHelper {

	/** Throws IllegalStateException while no workbench runs. */
	public static IWorkbench getWorkbench() {
		return PlatformUI.getWorkbench();
	}

	public static IWorkbenchWindow getWorkbenchWindow() {
		return getWorkbench().getActiveWorkbenchWindow();
	}
}
