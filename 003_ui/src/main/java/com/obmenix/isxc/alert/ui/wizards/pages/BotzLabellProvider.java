package com.obmenix.isxc.alert.ui.wizards.pages;

import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.ui.utils.DeviceHelper;
import com.obmenix.varlib.model.devices.Bot;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.ui.PlatformUI;

/**
 * This provider labels a bot in the alert action wizard with its hostname,
 * marking the server bot as the central one
 *
 */
public class BotzLabellProvider extends ColumnLabelProvider{
	
	/**
	 * Get the label text for a given bot
	 * @param element the bot to label
	 * @return the hostname, or an empty string for anything that is not a bot
	 */
	public String getText(final Object element)
	{
		String text="";
		if(element instanceof Bot)
		{
			text=DeviceHelper.getHostname((Bot)element);
			
			IDeviceService deviceModel = (IDeviceService)PlatformUI.getWorkbench().getService(IDeviceService.class);
			// The bot is compared with equals against the device service's server, and only that
			// match gets the central suffix after its hostname.
			if(deviceModel.getServer().equals(element)){
				text += " ("+Messages.infrastruxureCentral+")";
			}
		}
		return text;
	}
}
