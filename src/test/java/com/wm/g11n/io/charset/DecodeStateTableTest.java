package com.wm.g11n.io.charset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.UnmappableCharacterException;
import org.junit.Test;

public class DecodeStateTableTest {

    @Test
    public void terminalValuesKeepTwentyBitsAndU0000() throws Throwable {
        // one state: 00 -> U+0000, 01 -> 20-bit value 0x10000 (U+20000), 03 -> a multi-char entry
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bo);
        d.writeInt(256);
        for (int b = 0; b < 256; b++)
            d.writeInt(b == 1 ? 0x80110000 : b == 0 || b == 3 ? 0x80000000 : 0x80700000);
        d.writeInt(0);
        DecodeStateTable t = new DecodeStateTable(new DataInputStream(new ByteArrayInputStream(bo.toByteArray())));
        t.addMultiCharValues(new byte[] {3}, "xy");

        ByteInput in = new ByteInput();
        in.setInput(ByteBuffer.wrap(new byte[] {1, 0, 3}), true);
        CharBuffer buf = CharBuffer.allocate(8);
        CharOutput out = new CharOutput();
        out.setOutput(buf);
        for (int i = 0; i < 3; i++)
            assertEquals(1, t.readChar(in, out, false));
        assertEquals("\uD840\uDC00\u0000xy", buf.flip().toString());
    }

    /** State 0: 81 leads to state 1 adding offset; every other byte is malformed. State 1: 40, 20, 21 end it. */
    static DecodeStateTable twoByteTable(int leadOffset, int entry40) throws Throwable {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bo);
        d.writeInt(512);
        for (int b = 0; b < 256; b++)
            d.writeInt(b == 0x81 ? 0x01000000 + leadOffset : 0x80700000);
        for (int b = 0; b < 256; b++)
            d.writeInt(b == 0x40 ? entry40 : b == 0x20 ? 0x8000FFFF : b == 0x21 ? 0x80400000 : 0x80700000);
        d.writeInt(5);
        d.writeChars("abcde");
        return new DecodeStateTable(new DataInputStream(new ByteArrayInputStream(bo.toByteArray())));
    }

    static String read(DecodeStateTable t, int... bytes) throws Throwable {
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < b.length; i++) b[i] = (byte) bytes[i];
        ByteInput in = new ByteInput();
        in.setInput(ByteBuffer.wrap(b), true);
        CharBuffer buf = CharBuffer.allocate(8);
        CharOutput out = new CharOutput();
        out.setOutput(buf);
        t.readChar(in, out, false);
        return buf.flip().toString();
    }

    @Test
    public void multiCharKeyHoldsEveryByteOfTheSequence() throws Throwable {
        // the lead byte adds no offset; 81 40 ends with value 0, so its chars come from the multi-char table
        DecodeStateTable t = twoByteTable(0, 0x80000000);
        t.addMultiCharValues(new byte[] {(byte) 0x81, 0x40}, "xy");
        assertEquals("xy", read(t, 0x81, 0x40));
    }

    @Test
    public void unmappableDirectValueRollsBackTheSequence() throws Throwable {
        // 81 20 ends with direct value FFFF; 81 21 then takes values[2]
        DecodeStateTable t = twoByteTable(2, 0x80700000);
        try {
            read(t, 0x81, 0x20);
            fail();
        } catch (UnmappableCharacterException expected) {
        }
        assertEquals("c", read(t, 0x81, 0x21));
    }
}
