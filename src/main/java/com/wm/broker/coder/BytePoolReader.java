/*
 * Reads values back in the order they were written; every read and skip moves one shared position
 * forward by the bytes taken.
 */
package com.wm.broker.coder;

import java.nio.ByteBuffer;

// -----------------------------------------------------------------------------
// Reads a big-endian byte pool written by BytePoolWriter. Reading past the end
// throws java.nio.BufferUnderflowException.
// -----------------------------------------------------------------------------

public class BytePoolReader {

    private final ByteBuffer in;

    public BytePoolReader(byte[] pool) {
        in = ByteBuffer.wrap(pool);
    }

    public byte readByte() {
        return in.get();
    }

    public short readShort() {
        // Signed: a value of 0x8000 or more comes back negative, so callers wanting it unsigned
        // mask it with 0xFFFF.
        return in.getShort();
    }

    public int readInt() {
        return in.getInt();
    }

    public int read(byte[] b) {
        in.get(b);
        return b.length;
    }

    public void skip(int n) {
        in.position(in.position() + n);
    }

    public int getPosition() {
        return in.position();
    }

}
