package de.dalrivex.erp.wb.jedp.viewer;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.osgi.framework.Bundle;

/**
 * Static helpers that load icons from a bundle into an ImageRegistry.
 */
public class ImageUtils {

	/**
	 * Registers an image in the current image registry.
	 * 
	 * @param b          Bundle to use.
	 * @param iconPath   Path to use.
	 * @param iconFolder Sub folder of the icon path, e.g. the icon size "16"
	 * @param ImageName  Name of the image
	 * @param ImageId    Id of the image in the image registry
	 * @param reg        Image registry to use
	 */
	public static void registerImage(Bundle b, IPath iconPath, String iconFolder, String ImageName, String ImageId,
			ImageRegistry reg) {

		IPath imgPath = iconPath.append(iconFolder).append(ImageName);

		ImageDescriptor desc = null;

		// Existing id: build a fresh image and compare it with the stored one. Only a changed
		// image replaces the old one and disposes it; otherwise the new copy is disposed. Either
		// way no SWT image handle is left unowned.
		if (reg.get(ImageId) == null) {
			desc = createImageDescriptor(b, imgPath, true);
			reg.put(ImageId, desc.createImage());
		} else {
			Image oldImg = reg.get(ImageId);
			Image newImg = createImageDescriptor(b, imgPath, true).createImage();
			if (!equalsImage(oldImg, newImg)) {
				reg.remove(ImageId);
				reg.put(ImageId, newImg);
				oldImg.dispose();
			} else {
				newImg.dispose();
			}
		}
	}

	/**
	 * Compares two images with each other
	 * 
	 * @return true, if both images are equal
	 */
	private static boolean equalsImage(Image img1, Image img2) {
		// Only the raw data byte arrays are compared. The length check runs first and rejects
		// differing sizes without a loop.
		ImageData id1 = img1.getImageData();
		ImageData id2 = img2.getImageData();
		if (id1.data.length != id2.data.length) {
			return false;
		}
		for (int i = 0; i < id1.data.length; i++) {
			if (id1.data[i] != id2.data[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path.
	 *
	 * @param path The path.
	 * @param useMissingImageDescriptor useMissingImageDescriptor
	 * @return image-descriptor
	 */
	private static ImageDescriptor createImageDescriptor(Bundle b, IPath path,
			boolean useMissingImageDescriptor) {

		ImageDescriptor desc = null;
		URL url = FileLocator.find(b, path, null);
		if (url != null) {
			desc = ImageDescriptor.createFromURL(url);
		} else {
			if (useMissingImageDescriptor) {
				// With the flag true this never returns null. With false, a missing file yields
				// null.
				desc = ImageDescriptor.getMissingImageDescriptor(); // Prevent null!
			}
		}
		return desc;
	}

}
