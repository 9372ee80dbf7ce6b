package com.wm.g11n.util;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Loads the g11n resource bundles.
 */
public class wmResourceBundleLoader {

    private wmResourceBundleLoader() {}

    /**
     * Loads a bundle through <code>ResourceBundle.getBundle</code>, so missing keys are looked up
     * in the parent bundles down to the base bundle.
     * @throws java.util.MissingResourceException if no bundle of that name exists
     */
    public static ResourceBundle getBundle(String baseName, Locale locale) {
        return ResourceBundle.getBundle(baseName, locale);
    }
}
