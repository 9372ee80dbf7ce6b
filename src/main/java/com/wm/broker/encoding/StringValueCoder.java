/*
 * Encodes Java strings for the broker as one byte per character and writes any character outside
 * the single-byte range as a six-byte backslash-u escape with four lowercase hex digits. It also
 * decodes such byte runs back into strings. The forNames flag picks the framing on both sides: tag
 * calls and a short length prefix for names, field calls and an int length prefix for values. A
 * literal backslash followed by u is doubled on encode so that decode can tell it apart from an
 * escape. hexChar and hexCharToInt convert between nibbles and hex digit bytes.
 */
package com.wm.broker.encoding;

import com.wm.broker.coder.BrokerBaseTypeCoder;
import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;
import com.wm.broker.coder.IBrokerSimpleTypeCoder;

// -----------------------------------------------------------------------------
// A Character String Value Coder
// -----------------------------------------------------------------------------

public class StringValueCoder extends BrokerBaseTypeCoder implements IBrokerSimpleTypeCoder {

    private static final byte ascii0 = 0x30;
    private static final byte asciia = 0x61;
    private static final byte asciib = 0x5c;
    private static final byte asciiu = 0x75;
    /**
     * Backslash, u, backslash, u: the four bytes that stand for one literal backslash-u pair in
     * the text.
     */
    private static final byte[] escesc = { asciib, asciiu, asciib, asciiu };

    /**
     * Maps a nibble to a digit byte: index 0 to 9 gives 0 to 9, and 10 to 15 gives lowercase a to
     * f.
     */
    private static final byte[] hex = { //
            ascii0, ascii0 + 1, ascii0 + 2, ascii0 + 3, //
            ascii0 + 4, ascii0 + 5, ascii0 + 6, ascii0 + 7, //
            ascii0 + 8, ascii0 + 9, asciia, asciia + 1, //
            asciia + 2, asciia + 3, asciia + 4, asciia + 5 //
    };

    private static final String DEFAULT = new String();
    private static final int WIRE_SIZE = -1;

    /**
     * Selects tag or field framing in encode and the short or int length prefix in decode, so both
     * sides must use the same setting.
     */
    private boolean forNames;

    // -------------------------------------------------------------------------
    // This value is used by the Broker framework to identify coders with the
    // broker type values.
    // -------------------------------------------------------------------------

    public int getBrokerType() {
        return 65;
    }

    public int getCoderType() {
        return 1;
    }

    // -------------------------------------------------------------------------
    // Constructor for the Broker Coder Helper
    // -------------------------------------------------------------------------

    public StringValueCoder() {
        this(false);
    }

    public StringValueCoder(boolean forNames) {
        super(DEFAULT, WIRE_SIZE);
        this.forNames = forNames;
    }

    // -------------------------------------------------------------------------
    // This encode method does the encoding into the Broker writer.
    // -------------------------------------------------------------------------

    public void encode(BytePoolWriter writer, Object data) {
        String str = data.toString();
        int strlen = str.length();
        char[] ch = new char[strlen];
        str.getChars(0, strlen, ch, 0);
        boolean isExtended = false;
        // Looks for any character above 0xFF; if there is none, the simpler loop without hex
        // escapes is used.
        for (int i = 0; i < strlen; i++)
            if (ch[i] < 0 || ch[i] > 0xFF) {
                isExtended = true;
                break;
            }
        if (forNames) // names are written as tags
            writer.startTag();
        else {
            // if not for names then a value is encoded
            writer.startField();
        }
        if (!isExtended) {
            // Every character fits into a single byte; a literal \\u
            // is written as \\u\\u, as decode reads \\u as an escape
            for (int i = 0; i < strlen; i++)
                if (ch[i] == asciib && i < strlen - 1 && ch[i + 1] == asciiu) {
                    writer.write(escesc);
                    ++i;
                } else
                    writer.writeByte(ch[i]);
        } else {
            // Encode a string containing extended characters
            // using both single byte characters and \\uHHHH
            // escapes
            for (int i = 0; i < strlen; i++)
                if ((ch[i] >= 0) && (ch[i] < 0xFF))
                    if (ch[i] == asciib && i < strlen - 1 && ch[i + 1] == asciiu) {
                        writer.write(escesc);
                        ++i;
                    } else
                        writer.writeByte(ch[i] & 0xFF);
                else {
                    writer.writeByte(asciib);
                    writer.writeByte(asciiu);
                    // Nibbles are taken from the high end down, so the most significant hex digit
                    // comes first.
                    writer.writeByte(hexChar(ch[i] >> 12 & 0xF));
                    writer.writeByte(hexChar(ch[i] >> 8 & 0xF));
                    writer.writeByte(hexChar(ch[i] >> 4 & 0xF));
                    writer.writeByte(hexChar(ch[i] >> 0 & 0xF));
                }
        }
        if (forNames) // names are written as tags
            writer.endTag();
        else {
            // if not for names then a value is encoded
            writer.endField();
        }
    }

    // -------------------------------------------------------------------------
    // This decode method does the decoding given the Broker reader.
    // -------------------------------------------------------------------------

    public Object decode(BytePoolReader reader) {
        if (_verbose)
            log("decode ( position=" + reader.getPosition() + ")");
        // For values, four is subtracted from the int read to give the byte count of the text; for
        // names, the short is used as it is.
        int len = forNames ? reader.readShort() : reader.readInt() - 4;
        if (_verbose)
            log("decode ( length=" + len + ")");
        int pos = 0;
        // Each byte yields at most one character, so len chars is enough; escapes make the result
        // shorter, and pos counts how many slots were filled.
        byte[] b = new byte[len];
        char[] ch = new char[len];
        reader.read(b);
        // -----------------------------------------------------------------
        // DEBUG only - output the read bytes as a hex string.
        // -----------------------------------------------------------------
        if (_verbose) {
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < b.length; i++) {
                buf.append(Integer.toHexString((0xff & b[i])));
                buf.append(' ');
            }
            log("tag=" + buf.toString());
        }
        for (int i = 0; i < len; i++) {
            // This branch needs at least four bytes from i, and a doubled pair yields one literal
            // backslash and u, so the six bytes a, backslash, u, backslash, u, b decode to the
            // four characters a, backslash, u, b.
            if (b[i] == asciib && i < len - 3 && b[i + 1] == asciiu) {
                if (b[i + 2] == asciib && b[i + 3] == asciiu) {
                    ch[pos++] = asciib;
                    ch[pos++] = asciiu;
                    i += 3;
                    continue;
                }
                // A hex escape needs six bytes from i; when fewer remain, the backslash falls
                // through and is kept as an ordinary character.
                if (i < len - 5) {
                    ch[pos++] = (char) (hexCharToInt(b[i + 2]) << 12 | //
                            hexCharToInt(b[i + 3]) << 8 | //
                            hexCharToInt(b[i + 4]) << 4 | //
                            hexCharToInt(b[i + 5]) << 0 //
                    );
                    i += 5;
                    continue;
                }
            }
            // Single byte unicode
            ch[pos++] = (char) (b[i] & 0xff);
        }
        // Create a result string of the correct length
        String str;
        // Trims the buffer when escapes made the text shorter than the byte count.
        if (pos < len) {
            char[] nch = new char[pos];
            System.arraycopy(ch, 0, nch, 0, nch.length);
            str = new String(nch);
        } else
            str = new String(ch);
        // -----------------------------------------------------------------
        // DEBUG only - output the decoded string.
        // -----------------------------------------------------------------
        if (_verbose)
            log("decoded tag is \"" + str + "\"");
        return str;
    }

    static Class stringClass = null;

    public String getJavaClassName() {
        // The String class is looked up on first use and cached in the static field, and
        // classForName turns a missing class into NoClassDefFoundError.
        return (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))).getName();
    }

    // .................................................................
    // Private methods
    // .................................................................

    private int hexChar(int val) {
        return hex[val];
    }

    private int hexCharToInt(byte b) {
        // Masks the byte to 0 to 255; the digits 0 to 9 and lowercase a to f, as hexChar writes
        // them, map to 0 to 15.
        int ch = 0xff & b;
        if (ch >= asciia)
            return (ch - asciia + 10);
        return (ch - ascii0);
    }

    protected static void log(String msg) {
        System.out.println("\\TAG-coder\\ > " + msg);
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
