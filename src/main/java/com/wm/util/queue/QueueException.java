package com.wm.util.queue;

import com.wm.util.B2BListResourceBundle;

/**
 * A queue failure: the text of key in the bundle class, formatted with params (the first one is
 * the cause), followed by any extra text.
 */
public class QueueException extends Exception {

    public QueueException(Class bundleClass, String key, String extra, Object[] params) {
	super(B2BListResourceBundle.getMessage(bundleClass, key, params)
	    + ((extra == null || extra.length() == 0) ? "" : " " + extra));
	if (params != null && params.length > 0 && params[0] instanceof Throwable)
	    initCause((Throwable) params[0]);
    }
}
