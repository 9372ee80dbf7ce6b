package com.wm.broker.coder;

import java.util.Arrays;

// -----------------------------------------------------------------------------
// A growable big-endian byte pool the Broker coders write into. The start/end
// pairs reserve a length field and fill it in when the framed value is done:
//   field        int32 length, counting its own 4 bytes
//   tag          int16 length, not counting itself
//   string value int32 length, counting its own 4 bytes, then zeros up to a
//                multiple of 4 bytes
// -----------------------------------------------------------------------------

public class BytePoolWriter {

    private byte[] buf = new byte[64];
    private int count;
    private int[] starts = new int[8];
    private int depth;

    public BytePoolWriter() {
    }

    public void writeByte(int b) {
        ensure(1);
        buf[count++] = (byte) b;
    }

    public void writeShort(int s) {
        writeByte(s >> 8);
        writeByte(s);
    }

    public void write(byte[] b) {
        ensure(b.length);
        System.arraycopy(b, 0, buf, count, b.length);
        count += b.length;
    }

    public void startField() {
        start(4);
    }

    public void endField() {
        int start = end();
        putInt(start, count - start);
    }

    public void startTag() {
        start(2);
    }

    public void endTag() {
        int start = end();
        int len = count - start - 2;
        buf[start] = (byte) (len >> 8);
        buf[start + 1] = (byte) len;
    }

    public void startStringValue() {
        start(4);
    }

    public void endStringValue() {
        int start = end();
        putInt(start, count - start);
        while ((count - start) % 4 != 0)
            writeByte(0);
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(buf, count);
    }

    // .................................................................
    // Private methods
    // .................................................................

    private void start(int lengthSize) {
        if (depth == starts.length)
            starts = Arrays.copyOf(starts, depth * 2);
        starts[depth++] = count;
        ensure(lengthSize);
        count += lengthSize;
    }

    private int end() {
        if (depth == 0)
            throw new IllegalStateException("end without start");
        return starts[--depth];
    }

    private void putInt(int at, int v) {
        buf[at] = (byte) (v >> 24);
        buf[at + 1] = (byte) (v >> 16);
        buf[at + 2] = (byte) (v >> 8);
        buf[at + 3] = (byte) v;
    }

    private void ensure(int n) {
        if (count + n > buf.length)
            buf = Arrays.copyOf(buf, Math.max(buf.length * 2, count + n));
    }

}
