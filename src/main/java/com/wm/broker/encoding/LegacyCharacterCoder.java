package com.wm.broker.encoding;

import com.wm.broker.coder.BrokerBaseTypeCoder;
import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;
import com.wm.broker.coder.IBrokerSimpleTypeCoder;

// -----------------------------------------------------------------------------
// The Broker coders need this information to be able to deal with a Java
// object and know the coder's broker-type and enough info to make the IData and
// the IDataCursor interfaces work.
// -----------------------------------------------------------------------------

public class LegacyCharacterCoder extends BrokerBaseTypeCoder implements IBrokerSimpleTypeCoder {

    private static final String DEFAULT = new String(new char[] { 0 });
    private static final int WIRE_SIZE = 1;

    // -------------------------------------------------------------------------
    // This value is used by the Broker framework to identify coders with the
    // broker type values.
    // -------------------------------------------------------------------------

    public int getBrokerType() {
        return 49;
    }

    public int getCoderType() {
        return 1;
    }

    // -------------------------------------------------------------------------
    // Constructor for the Broker Coder Helper
    // -------------------------------------------------------------------------

    public LegacyCharacterCoder() {
        super(DEFAULT, WIRE_SIZE);
    }

    // -------------------------------------------------------------------------
    // This encode method does the encoding into the Broker writer.
    // -------------------------------------------------------------------------

    public void encode(BytePoolWriter writer, Object data) {
        char c = ((String) data).charAt(0);
        if (c > 255)
            c = '_';
        writer.writeByte((byte) c);
    }

    // -------------------------------------------------------------------------
    // This decode method does the decoding given the Broker reader.
    // -------------------------------------------------------------------------

    public Object decode(BytePoolReader reader) {
        char[] chars = new char[1];
        chars[0] = (char) (reader.readByte() & 0xFF);
        return new String(chars);
    }

    static Class stringClass = null;

    public String getJavaClassName() {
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
