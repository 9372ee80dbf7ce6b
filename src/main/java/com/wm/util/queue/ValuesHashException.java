package com.wm.util.queue;

import com.wm.util.B2BListResourceBundle;

/**
 * A failure of a values hash store. The bundle forms take the text of key in the bundle class,
 * with the URL as {0} when given, followed by any extra text.
 */
public class ValuesHashException extends Exception {

    public ValuesHashException(String msg) {
	super(msg);
    }

    public ValuesHashException(Throwable cause) {
	super(cause);
    }

    public ValuesHashException(Class bundleClass, String key, String extra) {
	super(B2BListResourceBundle.getMessage(bundleClass, key) + extra(extra));
    }

    public ValuesHashException(Class bundleClass, String key, String extra, Object url) {
	super(B2BListResourceBundle.getMessage(bundleClass, key, url) + extra(extra));
    }

    private static String extra(String extra) {
	return (extra == null || extra.length() == 0) ? "" : " " + extra;
    }
}
