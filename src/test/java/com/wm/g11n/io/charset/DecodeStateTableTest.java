package com.wm.g11n.io.charset;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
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
}
