/*
 * Column label provider built from two functions of a Device, applied only when the element is a
 * Device. Every other element gets null text and a null image.
 */
package com.obmenix.isxc.device.ui.internal;

import java.util.function.Function;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import com.obmenix.varlib.model.devices.Device;

/**
 * Shows one text of a device, and an image with it; anything but a device shows empty.
 */
public class DeviceColumnLabelProvider extends ColumnLabelProvider {

	private final Function<Device, String>	text;
	private final Function<Device, Image>	image;

	public DeviceColumnLabelProvider(Function<Device, String> text) {
		// The one-argument form gives columns with text only.
		this(text, device -> null);
	}

	/**
	 * @param image gives images that others own
	 */
	public DeviceColumnLabelProvider(Function<Device, String> text, Function<Device, Image> image) {
		this.text = text;
		// Images are returned as the function gives them and are never disposed here. Their owner
		// must keep them alive while the column shows them.
		this.image = image;
	}

	@Override
	public String getText(Object element) {
		return element instanceof Device ? text.apply((Device) element) : null;
	}

	@Override
	public Image getImage(Object element) {
		return element instanceof Device ? image.apply((Device) element) : null;
	}
}
