package com.wm.g11n.util;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Loads the g11n resource bundles; the same job as {@link wmResourceBundleLoader}.
 */
public class wmResourceBundle {

    private wmResourceBundle() {}

    /** @see wmResourceBundleLoader#getBundle */
    public static ResourceBundle getBundle(String baseName, Locale locale) {
        return wmResourceBundleLoader.getBundle(baseName, locale);
    }
}
