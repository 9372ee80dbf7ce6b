package com.wm.net;

/**
 * A 504 Gateway Timeout answer, kept apart from the other server errors so callers can retry it.
 */
public class Net504Exception extends NetException {

    public Net504Exception(Class bundleClass, String key, String defaultMsg, Object... args) {
        super(bundleClass, key, defaultMsg, args);
    }
}
