package com.wm.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public class Streams {

    /** All the bytes left in the stream. */
    public static byte[] readFully(InputStream in) throws IOException {
        return in.readAllBytes();
    }
}
