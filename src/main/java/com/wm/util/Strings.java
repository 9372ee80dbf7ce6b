package com.wm.util;

/**
 * String helpers.
 */
public class Strings {

    /** The parts joined together; a null part gives "null", as with +. */
    public static String cat(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            sb.append(parts[i]);
        }
        return sb.toString();
    }
}
