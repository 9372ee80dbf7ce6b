package com.wm.util;

import java.io.IOException;

/**
 * An IOException whose message is the text of a key in a message bundle, followed by any extra
 * text.
 */
public class LocalizedIOException extends IOException {

    public LocalizedIOException(Class bundleClass, String key, String extra) {
        super(B2BListResourceBundle.getMessage(bundleClass, key)
                + ((extra == null || extra.length() == 0) ? "" : " " + extra));
    }
}
