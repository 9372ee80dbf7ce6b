/*
 * Limits reads of the wrapped stream to the length given at construction and then reports end of
 * stream, so bytes past the body stay unread.
 */
package com.wm.net;

import java.io.IOException;
import java.io.InputStream;

/**
 * A response body on a connection that stays open: it ends after Content-Length bytes.
 */
public class HttpInputStream extends InputStream {

    private final InputStream in;
    /**
     * Bytes still allowed; a negative length acts as zero.
     */
    private int remaining;

    public HttpInputStream(InputStream in, int contentLength) {
        this.in = in;
        this.remaining = contentLength;
    }

    public int read() throws IOException {
        if (remaining <= 0) {
            return -1;
        }
        int c = in.read();
        if (c >= 0) {
            remaining--;
        }
        return c;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (remaining <= 0) {
            // A zero-length read gives 0 even at the end.
            return len == 0 ? 0 : -1;
        }
        // With len 8192 and 100 left, at most 100 bytes are asked for.
        int n = in.read(b, off, Math.min(len, remaining));
        if (n > 0) {
            remaining -= n;
        }
        return n;
    }

    public int available() throws IOException {
        return Math.min(in.available(), Math.max(remaining, 0));
    }

    public void close() throws IOException {
        in.close();
    }
}
