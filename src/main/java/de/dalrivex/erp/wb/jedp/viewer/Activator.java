/*
 * Manages the plug-in life cycle and holds the shared instance. On start it checks whether a
 * workbench with an active window can be reached. If so, it puts a perspective adapter on that
 * window and marks the run as IDE. In every other case it puts a bundle listener on the bundle
 * context instead. stop removes whichever listener was installed and clears the shared instance
 * before the superclass stops. Static helpers give the plug-in ID, bundle images and
 * java.util.prefs nodes keyed by this class's package. Image registry setup is handed to
 * IconsAndFonts.
 */
package de.dalrivex.erp.wb.jedp.viewer;

import de.dalrivex.erp.wb.jedp.viewer.rcp.JedpviewerBundleListener;
import de.dalrivex.erp.wb.jedp.viewer.rcp.JedpviewerPerspectiveAdapter;
import de.dalrivex.platform.ui.utils.WorkbenchHelper;

import java.util.prefs.Preferences;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

  // The shared instance
  private static Activator plugin;

  /**
   * Set only when no perspective adapter could be installed; stop removes it from the context and
   * resets it to null.
   */
  private JedpviewerBundleListener bundleListener = null;
  private JedpviewerPerspectiveAdapter jedpviewerPerspectiveAdapter = null;
  /**
   * Static, so isIde can be asked without an instance; true only after a perspective listener was
   * added to an active window.
   */
  private static boolean ide = false;

  /**
   * The constructor
   */
  public Activator() {
  }

  /*
   * (non-Javadoc)
   * @see
   * org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
   */
  public void start(BundleContext context) throws Exception {
    super.start(context);
    // Assigned right after super.start, because getPluginId and the image helpers reach the bundle
    // and registry through getDefault().
    plugin = this;
    // Any exception from the workbench lookup is swallowed, which leaves the adapter null so the
    // bundle-listener branch below runs.
    try {
      // workbench id available?
      IWorkbench iWorkbench = WorkbenchHelper.getWorkbench();
      if (iWorkbench != null) {
        // change according to active perspective
        IWorkbenchWindow iWorkbenchWindow = iWorkbench.getActiveWorkbenchWindow();
        if (iWorkbenchWindow != null) {
          jedpviewerPerspectiveAdapter =
              new JedpviewerPerspectiveAdapter(iWorkbenchWindow.getActivePage());
          iWorkbenchWindow.addPerspectiveListener(jedpviewerPerspectiveAdapter);
          ide = true;
        }
      }
    } catch (Exception e) {
      /* IWorkbench does not exist => We are not in the IDE! */
    }

    // Reached with a null adapter in three cases: no workbench, no active window, or an exception
    // during the lookup.
    if (jedpviewerPerspectiveAdapter == null) {
      /* IWorkbench does not exist => We are not in the IDE! */
      bundleListener = new JedpviewerBundleListener();
      context.addBundleListener(bundleListener);
      ide = false;
    }
  }

  /*
   * (non-Javadoc)
   * @see
   * org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
   */
  public void stop(BundleContext context) throws Exception {
    if (bundleListener != null) {
      context.removeBundleListener(bundleListener);
      bundleListener = null;
    }

    if (jedpviewerPerspectiveAdapter != null) {
      IWorkbenchWindow workbenchWindow = WorkbenchHelper.getWorkbenchWindow();
      if (workbenchWindow != null) {
        workbenchWindow.removePerspectiveListener(jedpviewerPerspectiveAdapter);
      }
    }

    // Cleared before super.stop; from here on getPluginId and the IconsAndFonts getters throw
    // NullPointerException, since they dereference getDefault().
    plugin = null;
    super.stop(context);
  }

  /**
   * Returns the shared instance
   * 
   * @return the shared instance
   */
  public static Activator getDefault() {
    return plugin;
  }

  /**
   * Returns the plug-in ID
   */
  public static String getPluginId() {
    // Needs start to have run, otherwise getDefault() returns null.
    return getDefault().getBundle().getSymbolicName();
  }

  public static ImageDescriptor getImageDescriptor(String path) {
    return AbstractUIPlugin.imageDescriptorFromPlugin(getPluginId(), path);
  }

  public static boolean isIde() {
    return ide;
  }

  public static Preferences getPreferences() {
    // The node path comes from this class's package, so all nodes below hang under the user node
    // for de/dalrivex/erp/wb/jedp/viewer.
    return Preferences.userNodeForPackage(Activator.class);
  }

  public static Preferences getConnectionPreferences() {
    return getPreferences().node(PreferencesConstants.PreferenceNodeConnection);
  }

  public static Preferences getQueryPreferences() {
    return getPreferences().node(PreferencesConstants.PreferenceNodeQueries);
  }

  @Override
  protected void initializeImageRegistry(ImageRegistry reg) {
    IconsAndFonts.initializeImageRegistry(reg);
  }
}
