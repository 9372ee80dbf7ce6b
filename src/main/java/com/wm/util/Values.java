package com.wm.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;

/**
 * An ordered map of named values. put replaces the value of an existing key and keeps its place;
 * null values are allowed.
 */
public class Values {

    private final LinkedHashMap<String, Object> map;

    public Values() {
        map = new LinkedHashMap<String, Object>();
    }

    public Values(int size) {
        map = new LinkedHashMap<String, Object>(Math.max(size, 1));
    }

    /** Each row is {key, value}. */
    public Values(Object[][] rows) {
        this(rows.length);
        for (int i = 0; i < rows.length; i++) {
            put((String) rows[i][0], rows[i][1]);
        }
    }

    public Object get(String key) {
        return map.get(key);
    }

    public void put(String key, Object value) {
        map.put(key, value);
    }

    public boolean containsKey(String key) {
        return map.containsKey(key);
    }

    /** The keys in insertion order. */
    public Enumeration<String> keys() {
        return Collections.enumeration(map.keySet());
    }

    public String toString() {
        return map.toString();
    }
}
