/*
 * Looks up display text by key in one properties bundle loaded once when the class initializes; a
 * missing key becomes a logged error and an empty string, so callers such as the role handlers
 * never get null.
 */
package com.obmenix.isxc.usergroups.model;

import com.obmenix.isxc.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class DirectResourceBundle extends PropertyResourceBundle {
    private static final String BUNDLE_NAME = "com.obmenix.isxc.usergroups.model.resource";
    private static final ResourceBundle RESOURCE_BUNDLE = getBundle(BUNDLE_NAME);
    private static final Logger LOGGER = Logger.getInstance();
    private static final String EMPTY_STRING = "";

    public DirectResourceBundle(InputStream inputStream) throws IOException {
        super(inputStream);
    }

    /**
     * A key absent from the bundle is logged by name and yields an empty string instead of an
     * exception.
     */
    public static String getStringDirect(String key) {
        String result = null;

        try {
            result = RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            LOGGER.logError(e.getKey() + " could not be located in the resource bundle.", e);
        }

        if (result == null) {
            result = EMPTY_STRING;
        }

        return result;
    }
}
