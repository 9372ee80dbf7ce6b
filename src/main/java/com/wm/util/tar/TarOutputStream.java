package com.wm.util.tar;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a ustar archive: putNextEntry writes the entry's header, the entry's data follows, and
 * closeEntry pads it to a 512-byte block. close ends the archive with two zero blocks and closes
 * the wrapped stream, which finishes a gzip stream.
 */
public class TarOutputStream extends FilterOutputStream {
    private long written;		// bytes of the current entry so far

    public TarOutputStream (OutputStream out) {
	super(out);
    }

    public void putNextEntry (TarEntry entry) throws IOException {
	out.write(entry.toHeader());
	written = 0;
    }

    public void write (int b) throws IOException {
	out.write(b);
	written++;
    }

    public void write (byte[] b, int off, int len) throws IOException {
	out.write(b, off, len);
	written += len;
    }

    public void closeEntry () throws IOException {
	int rest = (int) (written % TarEntry.BLOCK);
	if (rest > 0) out.write(new byte[TarEntry.BLOCK - rest]);
	written = 0;
    }

    public void close () throws IOException {
	out.write(new byte[2 * TarEntry.BLOCK]);
	super.close();
    }
}
