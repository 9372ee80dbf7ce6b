package com.wm.util.tar;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a ustar archive entry by entry. nextEntry skips whatever the caller left unread of the
 * current entry and its padding; read returns -1 at the end of the current entry's data.
 */
public class TarInputStream extends FilterInputStream {
    private long remaining;		// unread data bytes of the current entry
    private long padding;		// zero bytes after them, up to the next 512-byte block

    public TarInputStream (InputStream in) {
	super(in);
    }

    /** The next entry, or null at the end of the archive (a zero block or end of input). */
    public TarEntry nextEntry () throws IOException {
	skipFully(remaining + padding);
	remaining = padding = 0;
	byte[] h = new byte[TarEntry.BLOCK];
	int n = 0;
	while (n < h.length) {
	    int r = in.read(h, n, h.length - n);
	    if (r < 0) {
		if (n == 0) return null;
		throw new IOException("Truncated tar header");
	    }
	    n += r;
	}
	TarEntry e = TarEntry.fromHeader(h);
	if (e == null) return null;
	// a directory's size field counts no data
	remaining = (e.getTypeFlag() == '5') ? 0 : e.getSize();
	padding = (TarEntry.BLOCK - remaining % TarEntry.BLOCK) % TarEntry.BLOCK;
	return e;
    }

    public int read () throws IOException {
	if (remaining <= 0) return -1;
	int b = in.read();
	if (b < 0) throw new IOException("Truncated tar entry");
	remaining--;
	return b;
    }

    public int read (byte[] b, int off, int len) throws IOException {
	if (remaining <= 0) return -1;
	int r = in.read(b, off, (int) Math.min(len, remaining));
	if (r < 0) throw new IOException("Truncated tar entry");
	remaining -= r;
	return r;
    }

    private void skipFully (long n) throws IOException {
	byte[] buf = new byte[TarEntry.BLOCK];
	while (n > 0) {
	    int r = in.read(buf, 0, (int) Math.min(n, buf.length));
	    if (r < 0) throw new IOException("Truncated tar entry");
	    n -= r;
	}
    }
}
