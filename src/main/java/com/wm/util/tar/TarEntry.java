package com.wm.util.tar;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * One entry of a POSIX ustar archive: its name (split into prefix and name when longer than 100
 * bytes), size, modification time, mode and type flag, and the 512-byte header that holds them.
 */
public class TarEntry {
    static final int BLOCK = 512;

    String name;
    String prefix = "";
    int mode;
    long size;
    long mtime;			// seconds since the epoch, as the header keeps it
    int typeFlag = '0';

    /**
     * A name whose bytes do not fit the 100-byte name field is split at a '/' into a prefix of up
     * to 155 bytes and a name of up to 100. Names ending in '/' (directories) get mode 0755,
     * others 0644.
     */
    public TarEntry (String fullName) {
	name = fullName;
	mode = fullName.endsWith("/") ? 0755 : 0644;
	if (bytes(fullName).length <= 100) return;
	int i = fullName.length() - 1;
	while ((i = fullName.lastIndexOf('/', i - 1)) > 0) {
	    String p = fullName.substring(0, i);
	    String n = fullName.substring(i + 1);
	    if (bytes(n).length > 100) break;
	    if (bytes(p).length <= 155) {
		prefix = p;
		name = n;
		return;
	    }
	}
	throw new IllegalArgumentException("Name too long for a tar entry: " + fullName);
    }

    private TarEntry () {
    }

    public String getName () {
	return name;
    }

    public String getPrefix () {
	return prefix;
    }

    public String getFullName () {
	return (prefix == null || prefix.length() == 0) ? name : prefix + "/" + name;
    }

    public void setSize (long size) {
	this.size = size;
    }

    public long getSize () {
	return size;
    }

    /** Takes milliseconds, as File.lastModified gives them; the header holds seconds. */
    public void setMTime (long millis) {
	mtime = millis / 1000;
    }

    public void setTypeFlag (int flag) {
	typeFlag = flag;
    }

    public int getTypeFlag () {
	return typeFlag;
    }

    static byte[] bytes (String s) {
	return s.getBytes(StandardCharsets.UTF_8);
    }

    /** The 512-byte ustar header of this entry. */
    byte[] toHeader () {
	byte[] h = new byte[BLOCK];
	put(h, 0, 100, bytes(name));
	octal(h, 100, 8, mode);
	octal(h, 108, 8, 0);
	octal(h, 116, 8, 0);
	octal(h, 124, 12, size);
	octal(h, 136, 12, mtime);
	h[156] = (byte) typeFlag;
	put(h, 257, 8, ("ustar\0" + "00").getBytes(StandardCharsets.US_ASCII));
	put(h, 345, 155, bytes(prefix));
	// the checksum counts its own field as eight spaces; it is six digits, a NUL and a space
	Arrays.fill(h, 148, 156, (byte) ' ');
	octal(h, 148, 7, checksum(h));
	return h;
    }

    /**
     * Parses a header; null for an all-zero block, the end of an archive. Reads the POSIX
     * "ustar\0" magic and GNU's "ustar  \0", whose prefix field holds other data.
     */
    static TarEntry fromHeader (byte[] h) throws IOException {
	boolean zero = true;
	for (int i = 0; i < BLOCK && zero; i++) zero = h[i] == 0;
	if (zero) return null;
	if (parse(h, 148, 8) != checksum(h)) throw new IOException("Bad tar header checksum");
	TarEntry e = new TarEntry();
	e.name = string(h, 0, 100);
	e.mode = (int) parse(h, 100, 8);
	e.size = parse(h, 124, 12);
	e.mtime = parse(h, 136, 12);
	e.typeFlag = h[156] == 0 ? '0' : h[156];
	if (string(h, 257, 6).equals("ustar")) e.prefix = string(h, 345, 155);
	return e;
    }

    private static long checksum (byte[] h) {
	long sum = 0;
	for (int i = 0; i < BLOCK; i++) sum += (i >= 148 && i < 156) ? ' ' : (h[i] & 0xff);
	return sum;
    }

    private static void put (byte[] h, int off, int len, byte[] b) {
	System.arraycopy(b, 0, h, off, Math.min(len, b.length));
    }

    // len-1 octal digits, zero-padded, then a NUL
    private static void octal (byte[] h, int off, int len, long v) {
	String s = Long.toOctalString(v);
	while (s.length() < len - 1) s = "0" + s;
	put(h, off, len - 1, s.getBytes(StandardCharsets.US_ASCII));
	h[off + len - 1] = 0;
    }

    private static String string (byte[] h, int off, int len) {
	int end = off;
	while (end < off + len && h[end] != 0) end++;
	return new String(h, off, end - off, StandardCharsets.UTF_8);
    }

    private static long parse (byte[] h, int off, int len) {
	String s = string(h, off, len).trim();
	return s.length() == 0 ? 0 : Long.parseLong(s, 8);
    }
}
