/*
 * Tests the custom encoders and their helpers. It covers encoding into fixed-width byte fields
 * with padding and truncation, counting replacement bytes, and which chars ISO-2022-JP accepts. It
 * checks how a shifted pad char is framed in a field, how CharInput replays saved chars, and the
 * longest-match lookup in NtoMMap. A fixed field is also read back with
 * wmCharsetDecoder.readField.
 */
package com.wm.g11n.io.charset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.MalformedInputException;
import org.junit.Test;

public class wmCharsetEncoderTest {

    @Test
    public void fixedWidthFieldsArePaddedAndReadBack() throws Exception {
        Charset cs = Charset.forName("WM_GB-18030-2000");
        wmCharsetEncoder e = (wmCharsetEncoder) cs.newEncoder();
        byte[] field = new byte[6];
        // Three chars fill half of the six-byte field. The other three bytes are padded with
        // spaces, and getPadByteCount reports 3.
        assertEquals(CoderResult.UNDERFLOW, e.encodeToBytes("abc", field, 0, 6, true));
        assertArrayEquals("abc   ".getBytes("US-ASCII"), field);
        assertEquals(3, e.getPadByteCount());
        field = new byte[2];
        // Four chars into a two-byte field write the first two chars and return OVERFLOW instead
        // of throwing.
        assertEquals(CoderResult.OVERFLOW, e.encodeToBytes("abcd", field, 0, 2, true));
        assertArrayEquals("ab".getBytes("US-ASCII"), field);

        wmCharsetDecoder d = (wmCharsetDecoder) cs.newDecoder();
        // "ID07" takes 4 bytes, so the field at offset 4 with length 6 holds two double-byte chars
        // and two spaces. readField returns those spaces as they are.
        ByteBuffer record = ByteBuffer.wrap("ID07\u5f20\u4e09  Beijing".getBytes("GB18030"));
        assertEquals("\u5f20\u4e09  ", d.readField(record, 4, 6).toString());
    }

    @Test
    public void replacementBytesAreCounted() throws Exception {
        wmCharsetEncoder e = (wmCharsetEncoder) Charset.forName("WM_ISO-2022-JP").newEncoder();
        // With REPLACE, the unmappable char becomes "?". getCount includes the replacement: one
        // byte for 'a' plus one for '?' gives 2.
        e.onUnmappableCharacter(CodingErrorAction.REPLACE);
        ByteBuffer out = e.encode(CharBuffer.wrap("a\u00e9"));
        assertEquals("a?", new String(out.array(), 0, out.limit(), "US-ASCII"));
        assertEquals(2, e.getCount());
    }

    @Test
    public void iso2022jpSizesKanaAndRefusesLatin1() throws Exception {
        wmCharsetEncoder e = (wmCharsetEncoder) Charset.forName("WM_ISO-2022-JP").newEncoder();
        assertFalse(e.canEncode('\u00e9'));
        assertTrue(e.canEncode('\uff71'));
        // a one-byte kana pad: shifted in, and out again at the end of the field
        e.setPadChar('\uff71');
        // The empty string makes the whole 7-byte field padding. The escape into kana takes 3
        // bytes, one pad char takes 1 and the escape back takes 3, so exactly one pad char fits.
        byte[] field = new byte[7];
        e.encodeToBytes("", field, 0, 7, true);
        assertArrayEquals(new byte[] {0x1b, '(', 'I', 0x31, 0x1b, '(', 'B'}, field);
    }

    @Test
    public void charInputReplaysSavedCharsAndKeepsNoMore() throws Exception {
        CharInput in = new CharInput();
        in.setInput(CharBuffer.wrap("ab\uDC00cd"), true);
        // restorePosition returns to this point. The five getNextChar16 calls pass over every
        // char, including the lone low surrogate, which 16-bit reads do not reject.
        in.savePosition();
        for (int i = 0; i < 5; i++) in.getNextChar16();
        in.restorePosition();
        assertEquals('a', in.getNextChar32());
        assertEquals('b', in.getNextChar32());
        try {
            // A low surrogate with no high surrogate before it makes getNextChar32 throw.
            // skipNextChar32 then returns that code unit and moves past it.
            in.getNextChar32();
            throw new AssertionError("lone low surrogate read");
        } catch (MalformedInputException e) {
            assertEquals(0xDC00, in.skipNextChar32());
        }
        // the chars saved after the lone surrogate are still replayed
        assertEquals('c', in.getNextChar32());
        assertEquals('d', in.getNextChar32());

        // read without a save: the save buffer does not grow with the input
        in = new CharInput();
        // Reading 100000 chars with no save active must not keep them. The capacity check below
        // shows the replay buffer did not grow with the input.
        in.setInput(CharBuffer.wrap(new char[100000]), true);
        for (int i = 0; i < 100000; i++) in.getNextChar32();
        // This reads a package-private field directly, which works because the test sits in the
        // same package.
        assertTrue(in.m_SaveRestoreBuffer.capacity() <= 16);
    }

    @Test
    public void nToMPrefixKeepsItsOwnMapping() throws Exception {
        NtoMMap map = new NtoMMap();
        // Two keys share a prefix. The surrogate pair alone maps to one byte, and the pair
        // followed by a combining mark maps to two bytes.
        map.add("\uD840\uDC00", new byte[] {1});
        map.add("\uD840\uDC00\u0301", new byte[] {2, 3});
        CharInput in = new CharInput();
        in.setInput(CharBuffer.wrap("\uD840\uDC00a"), true);
        // getBytes consumes only the key it matched. With 'a' next, only the shorter key fits, and
        // 'a' is still unread afterwards.
        assertEquals(ByteBuffer.wrap(new byte[] {1}), map.getBytes(in));
        assertEquals('a', in.getNextChar32());
        in.setInput(CharBuffer.wrap("\uD840\uDC00\u0301b"), true);
        // Here the combining mark follows, so the longer key wins and its two bytes are returned,
        // leaving 'b'.
        assertEquals(ByteBuffer.wrap(new byte[] {2, 3}), map.getBytes(in));
        assertEquals('b', in.getNextChar32());
    }
}
