package com.wm.util.text;

/**
 * Unique identifiers as text without whitespace.
 */
public class UUID {

    /** A new random identifier, 32 hex digits. */
    public static String generate() {
        return java.util.UUID.randomUUID().toString().replace("-", "");
    }
}
