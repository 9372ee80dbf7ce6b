/*
 * Checks the charsets through the standard Charset.forName, encode and decode paths. It checks
 * byte-exact GB18030 output, including four-byte codes, and malformed input under the default
 * replacement and under REPORT. It runs round trips for a stateful EBCDIC charset and for
 * ISO-2022-JP, whose bytes must match the JDK's own encoders exactly, and it checks that mapping
 * files are not left open after loading.
 */
package com.wm.g11n.io.charset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.MalformedInputException;
import org.junit.Test;

public class wmCharsetProviderTest {

    /**
     * This copies the remaining bytes and advances the buffer, so callers pass duplicate() when
     * the same buffer is decoded afterwards.
     */
    static byte[] bytes(ByteBuffer b) {
        byte[] r = new byte[b.remaining()];
        b.get(r);
        return r;
    }

    static ByteBuffer wrap(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
        return ByteBuffer.wrap(b);
    }

    @Test
    public void gb18030IsServedThroughJavaNio() throws Exception {
        Charset cs = Charset.forName("WM_GB-18030-2000");
        String s = "\u4e2da\u0452\uD801\uDC00";
        ByteBuffer enc = cs.encode(s);
        assertArrayEquals(bytes(wrap(0xd6, 0xd0, 0x61, 0x81, 0x30, 0xd3, 0x30, 0x90, 0x30, 0xe7, 0x34)), bytes(enc.duplicate()));
        // Charset.decode replaces malformed input, so the bad pair gives one U+FFFD and the last
        // byte gives 'A'.
        assertEquals(s, cs.decode(enc).toString());
        assertEquals("\uFFFDA", cs.decode(wrap(0x81, 0x7f, 0x41)).toString());
        try {
            cs.newDecoder().onMalformedInput(CodingErrorAction.REPORT).decode(wrap(0x81, 0x7f, 0x41));
            throw new AssertionError("REPORT did not report");
        } catch (MalformedInputException e) {
            // The reported length of 2 covers the bad pair only.
            assertEquals(2, e.getInputLength());
        }
    }

    @Test
    public void statefulCharsetsRoundTripWithTheJdksShifts() throws Exception {
        Charset ebcdic = Charset.forName("WM_ibm-935_p110-1999");
        String s = "a\u4e2d\u6587b\u3000c";
        ByteBuffer enc = ebcdic.encode(s);
        // The JDK's x-IBM935 encoder is the reference, so the shift bytes must be placed exactly
        // where it places them.
        assertArrayEquals(s.getBytes("x-IBM935"), bytes(enc.duplicate()));
        assertEquals(s, ebcdic.decode(enc).toString());

        Charset iso = Charset.forName("WM_ISO-2022-JP");
        s = "\uff71a\u3042b\u00a5\uff71c\u6f22d";
        ByteBuffer out = iso.encode(s);   // grows its buffer: escapes cut at a buffer's end are held
        assertArrayEquals(s.getBytes("ISO-2022-JP"), bytes(out.duplicate()));
        assertArrayEquals(s.getBytes("ISO-2022-JP"), s.getBytes(iso));   // sized by maxBytesPerChar
        assertEquals(s, iso.decode(out).toString());
        // escapes held at a buffer's end go out once, and the shift after a replacement is kept
        assertArrayEquals("\u00a2".getBytes("ISO-2022-JP"), bytes(iso.encode("\u00a2")));
        // The unencodable é becomes '?'. The kanji after it must still decode, so the shift state
        // is re-entered after the replacement.
        assertEquals("\u65e5?\u65e5", iso.decode(iso.encode("\u65e5\u00e9\u65e5")).toString());
    }

    @Test
    public void mappingFilesAreClosedAfterLoading() throws Exception {
        // On Linux, this folder lists the process's open descriptors as symbolic links. assumeTrue
        // skips the test where the folder does not exist.
        File fds = new File("/proc/self/fd");
        assumeTrue(fds.isDirectory());
        for (int i = 0; i < 3; i++) {   // one file cached at a time: each call loads again
            Charset.forName("WM_GB-18030-2000").newEncoder();
            Charset.forName("WM_ISO-2022-JP").newDecoder();
        }
        for (File fd : fds.listFiles()) {
            try {
                // After the loops, no open descriptor may point at a .wmb mapping file.
                assertFalse(Files.readSymbolicLink(fd.toPath()).toString().endsWith(".wmb"));
            } catch (java.nio.file.NoSuchFileException e) {
                // the descriptor that listed the folder
            }
        }
    }
}
