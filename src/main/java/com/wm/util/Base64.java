package com.wm.util;

import java.nio.charset.StandardCharsets;

/**
 * Base64 of text, as used in HTTP Basic credentials.
 */
public class Base64 {

    /** The Base64 form of the UTF-8 bytes of the text. */
    public static String encode(String s) {
        return java.util.Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }
}
