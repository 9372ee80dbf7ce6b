package com.wm.util;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

/**
 * Base of the message bundles: a ListResourceBundle that names the facility its codes belong to.
 */
public abstract class B2BListResourceBundle extends ListResourceBundle {

    public abstract int getFacility();

    /**
     * The text under key in the bundle class, formatted with MessageFormat only when arguments
     * are given (texts without arguments keep their single quotes).
     */
    public static String getMessage(Class bundleClass, String key, Object... args) {
        String text;
        try {
            text = java.util.ResourceBundle.getBundle(bundleClass.getName()).getString(key);
        } catch (java.util.MissingResourceException e) {
            return key;
        }
        return (args == null || args.length == 0) ? text : MessageFormat.format(text, args);
    }
}
