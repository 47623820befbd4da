package de.dalrivex.erp.wb.jedp.viewer;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

/**
 * Contains the collection of all icons and fonts.
 */
public class IconsAndFonts {

  // path of all icons
  public final static IPath ICONS_PATH = new Path("$nl$/icons");
  /**
   * Sub folder placed between ICONS_PATH and the file name, so "link.png" resolves to
   * $nl$/icons/16/link.png.
   */
  private final static String ICONS_16X16 = "16";

  /*
   * icon ids
   */
  public final static String IMG_OPTIMIZE_COLUMN_WIDTH = "IMG_OPTIMIZE_COLUMN_WIDTH";
  /**
   * Each id string equals its constant name and is only a registry key; the file bound to it is
   * chosen in initializeImageRegistry, so IMG_SELECT_ALL shows column_preferences.png.
   */
  public final static String IMG_SELECT_ALL = "IMG_SELECT_ALL";
  public final static String IMG_DESELECT_ALL = "IMG_DESELECT_ALL";
  public final static String IMG_ADD_ASSIGNMENT = "IMG_ADD_ASSIGNMENT";
  public final static String IMG_DELETE_ASSIGNMENT = "IMG_DELETE_ASSIGNMENT";
  public final static String IMG_ADD_TO_DIFF_KEY_LIST = "IMG_ADD_TO_DIFF_KEY_LIST";
  public final static String IMG_ADD_TO_DIFF_KEY_IGNORE_LIST = "IMG_ADD_TO_DIFF_KEY_IGNORE_LIST";
  public final static String IMG_EXPORT = "IMG_EXPORT";
  public final static String IMG_IMPORT = "IMG_IMPORT";
  public final static String IMG_EXPORT_DATA = "IMG_EXPORT_DATA";
  public final static String IMG_REFRESH_DATA = "IMG_REFRESH_DATA";
  public final static String IMG_SUB_ITEM = "IMG_SUB_ITEM";
  public final static String IMG_FIELD = "IMG_FIELD";
  public final static String IMG_ASSIGNMENT = "IMG_ASSIGNMENT";

  /**
   * Returns an image from the imageRegistry
   */
  public static Image getImage(String id) {
    // Returns null for an id that was never registered; the image belongs to the registry, so
    // callers must not dispose it.
    return Activator.getDefault().getImageRegistry().get(id);
  }

  /**
   * Returns an image descriptor from the imageRegistry
   */
  public static ImageDescriptor getImageDescriptor(String id) {
    // Descriptor form of the same entry, for APIs that take an ImageDescriptor rather than an
    // Image.
    return Activator.getDefault().getImageRegistry().getDescriptor(id);
  }

  /**
   * Initialize the given image registry with the images.
   */
  public static void initializeImageRegistry(ImageRegistry reg) {

    // Each call binds one file to one id. If the file is not found in the bundle, ImageUtils
    // substitutes the missing-image descriptor, so the entry is never null. If the id is already
    // registered, the old image is replaced only when its pixel data differs from the new one.
    ImageUtils.registerImage(Activator.getDefault().getBundle(), ICONS_PATH, ICONS_16X16,
        "optimize_columns_widths.png", IMG_OPTIMIZE_COLUMN_WIDTH, reg);
    ImageUtils.registerImage(Activator.getDefault().getBundle(), ICONS_PATH, ICONS_16X16,
        "column_preferences.png", IMG_SELECT_ALL, reg);
    ImageUtils.registerImage(Activator.getDefault().getBundle(), ICONS_PATH, ICONS_16X16,
        "column_delete.png", IMG_DESELECT_ALL, reg);
    ImageUtils.registerImage(Activator.getDefault().getBundle(), ICONS_PATH, ICONS_16X16,
        "link_add.png", IMG_ADD_ASSIGNMENT, reg);
    ImageUtils.registerImage(Activator.getDefault().getBundle(), ICONS_PATH, ICONS_16X16,
        "link_delete.png", IMG_DELETE_ASSIGNMENT, reg);
    ImageUtils.registerImage(Activator.getDefault().getBundle(), ICONS_PATH, ICONS_16X16,
        "element_into.png", IMG_ADD_TO_DIFF_KEY_LIST, reg);
    ImageUtils.registerImage(Activator.getDefault().getBundle(), ICONS_PATH, ICONS_16X16,
        "element_down.png", IMG_ADD_TO_DIFF_KEY_IGNORE_LIST, reg);
    ImageUtils.registerImage(Activator.getDefault().getBundle(), ICONS_PATH, ICONS_16X16,
        "export1.png", IMG_EXPORT, reg);
    ImageUtils.registerImage(Activator.getDefault().getBundle(), ICONS_PATH, ICONS_16X16,
        "import1.png", IMG_IMPORT, reg);
    ImageUtils.registerImage(Activator.getDefault().getBundle(), ICONS_PATH, ICONS_16X16,
        "export2.png", IMG_EXPORT_DATA, reg);
    ImageUtils.registerImage(Activator.getDefault().getBundle(), ICONS_PATH, ICONS_16X16,
        "data_refresh.png", IMG_REFRESH_DATA, reg);
    ImageUtils.registerImage(Activator.getDefault().getBundle(), ICONS_PATH, ICONS_16X16,
        "data.png", IMG_SUB_ITEM, reg);
    ImageUtils.registerImage(Activator.getDefault().getBundle(), ICONS_PATH, ICONS_16X16,
        "element.png", IMG_FIELD, reg);
    // A new icon needs both an id constant above and a matching call here; otherwise getImage
    // returns null for it.
    ImageUtils.registerImage(Activator.getDefault().getBundle(), ICONS_PATH, ICONS_16X16,
        "link.png", IMG_ASSIGNMENT, reg);
  }
}
