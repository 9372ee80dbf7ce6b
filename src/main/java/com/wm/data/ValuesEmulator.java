package com.wm.data;

/**
 * Map-style access to an IData by key.
 */
public class ValuesEmulator {

    /** The value of the first entry with this key, or null. */
    public static Object get(IData data, String key) {
        IDataCursor c = data.getCursor();
        Object value = c.first(key) ? c.getValue() : null;
        c.destroy();
        return value;
    }

    public static String getString(IData data, String key) {
        Object value = get(data, key);
        return (value == null) ? null : value.toString();
    }

    /** Sets the value of the first entry with this key, or adds the entry at the end. */
    public static void put(IData data, String key, Object value) {
        IDataCursor c = data.getCursor();
        if (c.first(key)) {
            c.setValue(value);
        } else {
            c.insertAfter(key, value);
        }
        c.destroy();
    }
}
