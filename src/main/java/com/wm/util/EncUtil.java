package com.wm.util;

import java.nio.charset.StandardCharsets;

/**
 * The encodings the server uses for its logs and for network protocol text.
 */
public class EncUtil {

    /** The charset of log files. */
    public static String getLogEncoding() {
        return "UTF-8";
    }

    /** Protocol text (headers) as ISO-8859-1 bytes. */
    public static byte[] getNetBytes(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }
}
