/*
 * Encodes a Java string as two bytes per character, high byte first, inside the writer's
 * string-value framing, and decodes such a run back into a string without any escaping. decode
 * takes the byte count from an int prefix and rebuilds each character from a byte pair. It then
 * skips padding so that the reader ends on a four-byte boundary.
 */
package com.wm.broker.encoding;

import com.wm.broker.coder.BrokerBaseTypeCoder;
import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;
import com.wm.broker.coder.IBrokerSimpleTypeCoder;

public class UnicodeValueCoder extends BrokerBaseTypeCoder implements IBrokerSimpleTypeCoder {

    private static final byte ascii0 = 0x30;
    private static final byte asciia = 0x61;
    private static final byte asciib = 0x5c;
    private static final byte asciiu = 0x75;
    private static final byte[] escesc = { asciib, asciiu, asciib, asciiu };

    private static final byte[] hex = { //
            ascii0, ascii0 + 1, ascii0 + 2, ascii0 + 3, //
            ascii0 + 4, ascii0 + 5, ascii0 + 6, ascii0 + 7, //
            ascii0 + 8, ascii0 + 9, asciia, asciia + 1, //
            asciia + 2, asciia + 3, asciia + 4, asciia + 5 //
    };

    private static final String DEFAULT = new String();
    private static final int WIRE_SIZE = 4;

    // -------------------------------------------------------------------------
    // This value is used by the Broker framework to identify coders with the
    // broker type values.
    // -------------------------------------------------------------------------

    public int getBrokerType() {
        return 66;
    }

    public int getCoderType() {
        return 1;
    }

    // -------------------------------------------------------------------------
    // Constructor for the Broker Coder Helper
    // -------------------------------------------------------------------------

    public UnicodeValueCoder() {
        super(DEFAULT, WIRE_SIZE);
    }

    // -------------------------------------------------------------------------
    // This encode method does the encoding into the Broker writer.
    // -------------------------------------------------------------------------

    public void encode(BytePoolWriter writer, Object data) {
        // String containing Unicode
        String str = data.toString();
        int strlen = str.length();
        char[] ch = new char[strlen];
        // Two bytes per char: A becomes 00 41 and U+20AC becomes 20 AC.
        byte[] b = new byte[ch.length * 2];
        str.getChars(0, strlen, ch, 0);
        int byteOffset = 0;
        for (int charOffset = 0; charOffset < ch.length; charOffset++) {
            b[byteOffset++] = (byte) (ch[charOffset] >> 8 & 0xFF);
            b[byteOffset++] = (byte) (ch[charOffset] & 0xFF);
        }

        // Prepare to write as a StringValue
        // because it is formatted in the
        // same way
        writer.startStringValue();

        // write string value
        writer.write(b);

        // Signal end of StringValue
        writer.endStringValue();
    }

    // -------------------------------------------------------------------------
    // This decode method does the decoding given the Broker reader.
    // -------------------------------------------------------------------------

    public Object decode(BytePoolReader reader) {
        // The int read, less four, is taken as the payload byte count; the pair loop below reads
        // two bytes per step, so the count is expected to be even.
        int len = reader.readInt() - 4;
        byte[] b = new byte[len];
        // Sized for len / 2 characters, one per byte pair.
        StringBuffer buffer = new StringBuffer(len / 2);
        reader.read(b);
        synchronized (buffer) {
            for (int j = 0; j < len;)
                buffer.append((char) (b[j++] << 8 | b[j++] & 0xFF));
        }

        // Adjust for transit position alignment
        int transitPosition = (len % 4);
        if (transitPosition != 0) {
            if (_verbose)
                log("Adjusting transit position by skipping " + (4 - transitPosition) + " byte(s)");
            reader.skip(4 - transitPosition);
            if (_verbose)
                log("@ position (" + reader.getPosition() + ")");
        }

        // Return the string
        return buffer.toString();
    }

    static Class stringClass = null;

    public String getJavaClassName() {
        // Caches the String class lookup in the static field on first use, and classForName turns
        // a missing class into NoClassDefFoundError.
        return (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))).getName();
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
