/*
 * Finds an open view on the site's page by ID, returning the first match or null if there is none.
 */
package de.dalrivex.erp.wb.jedp.viewer.internal;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchSite;

public class ViewUtil {

    public static IViewPart getView(IWorkbenchSite site, String id) {
        IViewReference[] references = site.getPage().getViewReferences();

        for (IViewReference viewReference : references) {
            if (viewReference.getId().equals(id)) {
                // Passing true restores the view part if it has not been created yet.
                return viewReference.getView(true);
            }
        }

        return null;
    }
}
