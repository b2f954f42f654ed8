/*
 * Supplies version-column text for rows that are either a bare UpdateDefinition or a map entry
 * whose key is an UpdateDefinition or an NBVersion; entry values are never read. An update shows
 * its display version unchanged, an NBVersion shows the localized version message, and anything
 * else yields null.
 */
package com.obmenix.isxc.firmwareupdate.ui.providers;

import com.obmenix.firmwareUpdate.catalog.UpdateDefinition;
import com.obmenix.isxc.firmwareupdate.ui.Messages;
import com.netbotz.util.NBVersion;

import java.text.MessageFormat;
import java.util.Map;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class UpdateLabelProvider extends ColumnLabelProvider
{

    // The delimiter used for app and aos version combination: example v5.2.2.530/v05.02.01.01
    public static final String SPACE = " ";
    public static final String DELIMITER = "/";
    public static final String BOTZWARE = "Botzware";

    /**
     * {@inheritDoc}
     */
    @Override
    public String getText(Object element)
    {

        String text = null;

        if (element instanceof Map.Entry<?, ?>)
        {
            final Map.Entry<?, ?> entry = (Map.Entry<?, ?>) element;
            // Only the key decides the text; an entry with any other key type falls through to
            // null.
            if (entry.getKey() instanceof UpdateDefinition)
            {
                UpdateDefinition update = (UpdateDefinition) entry.getKey();
                text = update.getDisplayVersion();
            }
            else if (entry.getKey() instanceof NBVersion)
            {
                NBVersion version = (NBVersion) entry.getKey();
                // The version string and the build number fill the first and second arguments of
                // the pattern.
                return MessageFormat.format(Messages.botzwareVersion, version.toString(), version.getBuildNumber());
            }
        }
        else if (element instanceof UpdateDefinition)
        {
            UpdateDefinition update = (UpdateDefinition) element;
            text = update.getDisplayVersion();
        }

        return text;
    }
}
