package com.wm.net;

import com.wm.util.B2BListResourceBundle;

import java.io.IOException;

/**
 * An I/O failure of an HTTP request whose message is the text of a key in a message bundle,
 * formatted with the arguments.
 */
public class NetException extends IOException {

    /**
     * @param bundleClass the message bundle
     * @param key         the message key in it
     * @param defaultMsg  the message when the bundle has no text for the key (if not empty)
     * @param args        the values of the text's {0}, {1}, ...
     */
    public NetException(Class bundleClass, String key, String defaultMsg, Object... args) {
        super(message(bundleClass, key, defaultMsg, args));
    }

    private static String message(Class bundleClass, String key, String defaultMsg, Object[] args) {
        String text = B2BListResourceBundle.getMessage(bundleClass, key, args);
        return key.equals(text) && defaultMsg != null && defaultMsg.length() > 0 ? defaultMsg : text;
    }
}
