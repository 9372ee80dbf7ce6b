package com.wm.broker.coder;

// -----------------------------------------------------------------------------
// Base of the Broker type coders: the default value and the size on the wire
// (-1 when it varies), and a trace switched on by _verbose.
// -----------------------------------------------------------------------------

public class BrokerBaseTypeCoder {

    protected final Object defaultValue;
    protected final int wireSize;
    protected boolean _verbose;

    protected BrokerBaseTypeCoder(Object defaultValue, int wireSize) {
        this.defaultValue = defaultValue;
        this.wireSize = wireSize;
    }

    protected static void log(String msg) {
        System.out.println("\\coder\\ > " + msg);
    }

}
