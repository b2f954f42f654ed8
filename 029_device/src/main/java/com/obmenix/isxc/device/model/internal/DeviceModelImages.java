/*
 * Turns file names in the bundle's image folder into descriptors and caches images made from them
 * under keys built from the bundle and file name. Decorated images add the overlay name to the
 * key, so a file can be cached both plain and decorated.
 */
package com.obmenix.isxc.device.model.internal;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.graphics.Image;

/**
 * The images of the device model, shipped in this bundle's resources/images. An image is made once,
 * on the UI thread, and kept in the JFace image registry until the display goes.
 */
final class DeviceModelImages {

	private static final String	BUNDLE		= "com.obmenix.isxc.device.model";	//$NON-NLS-1$
	private static final String	FOLDER		= "resources/images/";				//$NON-NLS-1$

	private DeviceModelImages() {
	}

	static ImageDescriptor getDescriptor(String fileName) {
		// orElseThrow makes a missing file fail at once with NoSuchElementException rather than
		// returning nothing.
		return ResourceLocator.imageDescriptorFromBundle(BUNDLE, FOLDER + fileName).orElseThrow();
	}

	/**
	 * Call on the UI thread.
	 */
	static Image getImage(String fileName) {
		ImageRegistry registry = JFaceResources.getImageRegistry();
		String key = BUNDLE + "/" + fileName; //$NON-NLS-1$
		// The descriptor check keeps an existing entry in place, because ImageRegistry.put rejects
		// a key already in use.
		if (registry.getDescriptor(key) == null) {
			registry.put(key, getDescriptor(fileName));
		}
		return registry.get(key);
	}

	/**
	 * Call on the UI thread.
	 * 
	 * @param overlayName names the overlay in the registry
	 * @return the image with the overlay at its bottom right
	 */
	static Image getDecoratedImage(String fileName, ImageDescriptor overlay, String overlayName) {
		ImageRegistry registry = JFaceResources.getImageRegistry();
		String key = BUNDLE + "/" + fileName + "/" + overlayName; //$NON-NLS-1$ //$NON-NLS-2$
		if (registry.getDescriptor(key) == null) {
			// The base image and the overlay are composed only the first time this key is asked
			// for.
			registry.put(key, new DecorationOverlayIcon(getDescriptor(fileName), overlay, IDecoration.BOTTOM_RIGHT));
		}
		return registry.get(key);
	}
}
