/*
 * Tests the custom decoders through the java.nio CharsetDecoder API. It covers shift state kept
 * per decoder instance, chars held when the output buffer is full, codes split across decode
 * calls, and malformed input under REPORT and REPLACE. It also covers the decoder's own readField
 * and readChar, with getLastError telling failure kinds apart. The charsets are looked up by their
 * WM_ names, so their provider has to be reachable by Charset.forName.
 */
package com.wm.g11n.io.charset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.MalformedInputException;
import org.junit.Test;

public class wmCharsetDecoderTest {

    /**
     * Each int is cast to a byte, so values above 0x7F can be written as plain unsigned literals.
     */
    static ByteBuffer wrap(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
        return ByteBuffer.wrap(b);
    }

    @Test
    public void eachDecoderKeepsItsOwnShiftState() {
        Charset cs = Charset.forName("WM_ibm-935_p110-1999");
        CharsetDecoder a = cs.newDecoder(), b = cs.newDecoder();
        CharBuffer outA = CharBuffer.allocate(8), outB = CharBuffer.allocate(8);
        // Decoder a stops partway through a shifted sequence, with endOfInput false. Decoder b's
        // reset and decode must leave a's state alone, so that a's second call can complete the
        // pair.
        a.decode(wrap(0x0e, 0x46, 0xb3), outA, false);
        b.reset();
        b.decode(wrap(0x81), outB, true);
        a.decode(wrap(0x46, 0xb2, 0x0f), outA, true);
        // Two chars from a's six bytes show that a kept both its shift state and the split code
        // across b's calls.
        assertEquals("\u250f\u250e", outA.flip().toString());
        assertEquals("a", outB.flip().toString());
    }

    @Test
    public void charsThatDoNotFitAreHeldForTheNextCall() {
        CharsetDecoder d = Charset.forName("WM_GB-18030-2000").newDecoder();
        // The output has room for one char, but this four-byte code yields a surrogate pair. The
        // high surrogate is written, and the low one must be held inside the decoder.
        CharBuffer out = CharBuffer.allocate(1);
        ByteBuffer in = wrap(0x90, 0x30, 0xe7, 0x34);
        d.decode(in, out, true);
        assertEquals('\uD801', out.get(0));
        out.clear();
        // The input is already used up. The held low surrogate comes out through this call or
        // through flush, and flush must then report underflow.
        d.decode(in, out, true);
        assertTrue(d.flush(out).isUnderflow());
        assertEquals('\uDC00', out.get(0));
    }

    @Test
    public void gb18030FourByteCodeSplitBetweenCalls() {
        Charset cs = Charset.forName("WM_GB-18030-2000");
        CharsetDecoder d = cs.newDecoder();
        CharBuffer out = CharBuffer.allocate(4);
        ByteBuffer in = ByteBuffer.allocate(4);
        // Three bytes of a four-byte code arrive with endOfInput false. compact keeps any bytes
        // the decoder left unread, so the code is complete on the second call whichever way the
        // decoder buffers it.
        d.decode(in.put(wrap(0x94, 0x39, 0xfc)).flip(), out, false);
        d.decode(in.compact().put((byte) 0x36).flip(), out, true);
        d.flush(out);
        assertEquals("\uD83D\uDE00", out.flip().toString());
        // cut off by the end of input: malformed
        assertEquals("A\uFFFD", cs.decode(wrap(0x41, 0x94, 0x39)).toString());
    }

    @Test
    public void freshDecoderReportsMalformedInput() throws Exception {
        Charset cs = Charset.forName("WM_GB-18030-2000");
        try {
            // On a fresh decoder, CharsetDecoder.decode(ByteBuffer) reports malformed input. An
            // input length of 2 shows that both bytes form the bad sequence and the following 0x41
            // is not part of it.
            cs.newDecoder().decode(wrap(0x81, 0x7f, 0x41));
            fail();
        } catch (MalformedInputException expected) {
            assertEquals(2, expected.getInputLength());
        }
        // Under REPLACE, the two bad bytes become a single U+FFFD and the next byte decodes as
        // 'A'.
        assertEquals("\uFFFDA", cs.newDecoder().onMalformedInput(CodingErrorAction.REPLACE).decode(wrap(0x81, 0x7f, 0x41)).toString());
    }

    @Test
    public void readFieldKeepsEveryCharOfItsLastCode() throws Exception {
        wmCharsetDecoder d = (wmCharsetDecoder) Charset.forName("WM_GB-18030-2000").newDecoder();
        // readField takes an offset of 0 and a byte length of 5. It must not drop the trailing low
        // surrogate of the last four-byte code.
        assertEquals("A\uD801\uDC00", d.readField(wrap(0x41, 0x90, 0x30, 0xe7, 0x34), 0, 5).toString());
    }

    @Test
    public void endOfInputIsReportedAsUnderflow() throws Throwable {
        // a field that ends with an escape back to ASCII
        byte[] b = "\u3042".getBytes("ISO-2022-JP");
        wmCharsetDecoder iso = (wmCharsetDecoder) Charset.forName("WM_ISO-2022-JP").newDecoder();
        // These JDK-made bytes end with an escape that produces no char, and readField must accept
        // reaching the end of the field there.
        assertEquals("\u3042", iso.readField(ByteBuffer.wrap(b), 0, b.length).toString());

        wmCharsetDecoder d = (wmCharsetDecoder) Charset.forName("WM_GB-18030-2000").newDecoder();
        d.onMalformedInput(CodingErrorAction.REPORT);
        assertEquals('\uffff', d.readChar(wrap(0x81, 0x7f), false));
        assertTrue(d.getLastError().isMalformed());
        // reset clears the earlier error before the empty-input case is tried.
        d.reset();
        assertEquals('\uffff', d.readChar(wrap(), false));
        assertTrue(d.getLastError().isUnderflow());
    }

    /**
     * The timeout turns a flush that never returns into a failed test instead of a hung build.
     */
    @Test(timeout = 10000)
    public void iso2022jpFlushEndsOnBytesItCannotDecode() {
        CharsetDecoder d = Charset.forName("WM_ISO-2022-JP").newDecoder();
        d.onMalformedInput(CodingErrorAction.REPORT);
        CharBuffer out = CharBuffer.allocate(8);
        // The trailing byte is reported malformed at the end of input. flush afterwards must
        // report malformed as well, rather than keep retrying it.
        assertTrue(d.decode(wrap(0x41, 0x80), out, true).isMalformed());
        assertTrue(d.flush(out).isMalformed());
    }
}
