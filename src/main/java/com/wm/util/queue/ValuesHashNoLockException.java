package com.wm.util.queue;

/**
 * Thrown by a conditional write whose lock stamp no longer matches the stored row.
 */
public class ValuesHashNoLockException extends ValuesHashException {

    public ValuesHashNoLockException(Class bundleClass, String key, String extra) {
	super(bundleClass, key, extra);
    }
}
