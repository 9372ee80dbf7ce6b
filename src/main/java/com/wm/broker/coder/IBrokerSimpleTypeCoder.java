package com.wm.broker.coder;

// -----------------------------------------------------------------------------
// A coder of one simple value to and from the Broker byte pool.
// -----------------------------------------------------------------------------

public interface IBrokerSimpleTypeCoder {

    int getBrokerType();

    int getCoderType();

    String getJavaClassName();

    void encode(BytePoolWriter writer, Object data);

    Object decode(BytePoolReader reader);

}
