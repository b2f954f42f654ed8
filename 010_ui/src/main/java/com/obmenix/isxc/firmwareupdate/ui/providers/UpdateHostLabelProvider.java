/*
 * Supplies the host-column text for the firmware update table: an UpdateDefinition becomes its
 * normalized device type plus its display version, a Device becomes the hostname looked up through
 * the device helper service, and an NBVersion becomes the localized version message. Any other
 * element yields null. The two static helpers hold the update formatting, so it can be used
 * without an instance.
 */
package com.obmenix.isxc.firmwareupdate.ui.providers;

import com.obmenix.firmwareUpdate.catalog.UpdateDefinition;
import com.obmenix.isxc.device.model.device.IDeviceHelperService;
import com.obmenix.isxc.firmwareupdate.ui.Messages;
import com.obmenix.varlib.model.devices.Device;
import com.netbotz.util.NBVersion;

import java.text.MessageFormat;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.ui.PlatformUI;

/**
 * UpdateHostLabelProvider handles different types of elements in the table
 * and provides text representing each of these elements.
 */
public class UpdateHostLabelProvider extends ColumnLabelProvider
{

    // The delimiter used for app and aos version combination: example v5.2.2.530/v05.02.01.01
    public static final String SPACE = " ";
    public static final String DELIMITER = "/";
    public static final String BOTZWARE = "Botzware";

    /**
     * Looked up once from the workbench when the provider is built, then reused for every Device
     * row.
     */
    private final IDeviceHelperService deviceHelperService =
            (IDeviceHelperService) PlatformUI.getWorkbench().getService(IDeviceHelperService.class);

    /**
     * {@inheritDoc}
     */
    @Override
    public String getText(Object element)
    {

        String text = null;

        if (element instanceof UpdateDefinition)
        {
            UpdateDefinition update = (UpdateDefinition) element;
            text = getText(update);
        }
        else if (element instanceof Device)
        {
            text = deviceHelperService.getHostname(element);
        }
        else if (element instanceof NBVersion)
        {
            NBVersion version = (NBVersion) element;
            // Returns at once; the version string and the build number fill the first and second
            // arguments of the localized pattern.
            return MessageFormat.format(Messages.botzwareVersion, version.toString(), version.getBuildNumber());

        }

        return text;
    }

    /**
     * Returns null for null input, the canonical spelling for any casing of Botzware ("BOTZWARE"
     * gives "Botzware"), and the upper-cased input otherwise ("app" gives "APP").
     */
    public static String getDeviceType(String devType)
    {
        String typeDisplay = null;
        if (devType != null)
        {
            if (BOTZWARE.equalsIgnoreCase(devType))
                typeDisplay = BOTZWARE;
            else typeDisplay = devType.toUpperCase();
        }
        return typeDisplay;
    }

    public static String getText(UpdateDefinition update)
    {
        final StringBuilder label = new StringBuilder();
        // For application id "botzware" and display version "5.2.2", the label is "Botzware
        // 5.2.2".
        label.append(getDeviceType(update.getApplicationId())).append(" ").append(update.getDisplayVersion());
        return label.toString();
    }
}
