package com.obmenix.isxc.firmwareupdate.ui.providers;

import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * This VersionLabelProvider is the class to provide texts
 * for different versions, such as Application, AOS, Bot Version.
 */
public class VersionLabelProvider extends ColumnLabelProvider
{

    // The delimiter used for app and aos version combination: example v5.2.2.530/v05.02.01.01
    public static final String VERSION_PREFIX = "v";
    public static final String DELIMITER = "/";

    // BOT_VER_DELIMITER is the delimiter using in bot version between ECO and PSM parts.
    // example 1.8.1_1.7
    public static final String BOT_VER_DELIMITER = "_";
    // VERSION_DELIMITER is the delimiter used in each part of a version: v5.2.2.530 .
    public static final String VERSION_DELIMITER = ".";

    /**
     * {@inheritDoc}
     */
    @Override
    public String getText(Object element)
    {

        // Non-Device elements get null. A Device with no application version gets an empty string.
        String text = null;

        if (element instanceof Device)
        {
            final StringBuilder sb = new StringBuilder();

            // getProductData() must be non-null for every Device shown.
            String app = ((Device) element).getProductData().getApplicationVersion();
            if (app != null)
            {
                if (element instanceof Bot)
                {
                    // Bots use an upper-case prefix and never show an AOS part; "V1.8.1_1.7"
                    // becomes "1.8.1_1.7". Only one leading character is removed.
                    if (app.startsWith(VERSION_PREFIX.toUpperCase())) app = app.substring(1);
                    sb.append(app);
                }
                else
                {
                    if (app.startsWith(VERSION_PREFIX)) app = app.substring(1);
                    sb.append(app);

                    // The AOS part is read only when an application version exists; without it,
                    // nothing is shown.
                    String aos = ((Device) element).getProductData().getAosVersion();
                    if (aos != null)
                    {
                        if (aos.startsWith(VERSION_PREFIX)) aos = aos.substring(1);
                        sb.append(DELIMITER).append(aos);
                    }
                }
            }
            text = sb.toString();
        }
        return text;
    }
}
