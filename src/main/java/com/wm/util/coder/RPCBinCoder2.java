/*
 * Converts a Values tree to bytes and back. encode writes the magic and passes the top Values to
 * writeValues, which calls writeValue for each entry and recurses for nested Values and arrays;
 * decode checks the magic and mirrors this through readValues, readValue and readArray. tagOf and
 * isKnown, built on the TAGGED table, choose each value's tag and decide which arrays may be
 * written or rebuilt.
 */
package com.wm.util.coder;

import com.wm.util.Values;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

/**
 * A self-describing binary coder for Values. The stream is the magic "RB2", then a Values body:
 * an int entry count and, per entry, the key and a tagged value. Strings are an int byte count
 * (-1 for null) and UTF-8 bytes. A value is a tag byte and its payload: nested Values, String,
 * byte[], arrays (component class name, int length, tagged elements), the boxed primitives, or
 * null. All numbers are big-endian.
 * <p>
 * A value of any other type is written as the String of its toString() while
 * encodeUnkAsString is on (the default), else encoding throws InvalidDatatypeException.
 */
public class RPCBinCoder2 extends Coder
{
    /**
     * decode compares exactly these bytes first; a stream of fewer than three bytes ends in
     * EOFException.
     */
    static final byte[] MAGIC = { 'R', 'B', '2' };

    /**
     * Tags are part of the format, so renumbering one makes older streams decode as other types;
     * TAGGED needs them in steps of one from T_STRING.
     */
    static final int T_NULL    = 0;
    static final int T_STRING  = 1;
    static final int T_VALUES  = 2;
    static final int T_BYTES   = 3;
    static final int T_ARRAY   = 4;
    static final int T_INTEGER = 5;
    static final int T_LONG    = 6;
    static final int T_SHORT   = 7;
    static final int T_BYTE    = 8;
    static final int T_DOUBLE  = 9;
    static final int T_FLOAT   = 10;
    static final int T_BOOLEAN = 11;
    static final int T_CHAR    = 12;

    // Classes written under their own tag, in tag order from T_STRING.
    static final Class[] TAGGED = {
        String.class, Values.class, byte[].class, null, Integer.class, Long.class, Short.class,
        Byte.class, Double.class, Float.class, Boolean.class, Character.class
    };

    /**
     * Read only in writeValue when tagOf finds no tag; decoding ignores it.
     */
    boolean encodeUnkAsString = true;

    public RPCBinCoder2()
    {
    }

    public void setEncodeUnkAsString(boolean encodeUnkAsString)
    {
        this.encodeUnkAsString = encodeUnkAsString;
    }

    public String getContentType()
    {
        return "application/x-rpc-bin2";
    }

    /**
     * Neither stream is closed; the flush passes any buffered output on to outs.
     */
    public void encode(OutputStream outs, Values data) throws IOException
    {
        DataOutputStream out = new DataOutputStream(outs);
        out.write(MAGIC);
        writeValues(out, data);
        out.flush();
    }

    public Values decode(InputStream ins) throws IOException
    {
        // Exactly one Values is read; any bytes after it stay in ins.
        DataInputStream in = new DataInputStream(ins);
        byte[] magic = new byte[MAGIC.length];
        in.readFully(magic);
        if (magic[0] != MAGIC[0] || magic[1] != MAGIC[1] || magic[2] != MAGIC[2])
            throw new IOException("not an RPCBinCoder2 stream");
        return readValues(in);
    }

    /**
     * The count must come before the entries, so the keys are walked twice, once to count and once
     * to write.
     */
    private void writeValues(DataOutputStream out, Values v) throws IOException
    {
        int n = 0;
        for (Enumeration e = v.keys(); e.hasMoreElements(); e.nextElement())
            n++;
        out.writeInt(n);
        for (Enumeration e = v.keys(); e.hasMoreElements(); ) {
            String key = (String)e.nextElement();
            writeString(out, key);
            writeValue(out, v.get(key));
        }
    }

    /**
     * n only sizes the map; a count beyond the data present ends in EOFException while reading
     * entries.
     */
    private Values readValues(DataInputStream in) throws IOException
    {
        int n = in.readInt();
        if (n < 0)
            throw new IOException("bad entry count " + n);
        Values v = new Values(n);
        for (int i = 0; i < n; i++) {
            String key = readString(in);
            v.put(key, readValue(in));
        }
        return v;
    }

    private void writeValue(DataOutputStream out, Object o) throws IOException
    {
        if (o == null) {
            out.writeByte(T_NULL);
        } else if (o instanceof Object[] && isKnown(o.getClass())) {
            Object[] a = (Object[])o;
            out.writeByte(T_ARRAY);
            writeString(out, o.getClass().getComponentType().getName());
            out.writeInt(a.length);
            for (int i = 0; i < a.length; i++)
                writeValue(out, a[i]);
        } else {
            // tagOf never yields T_ARRAY here, because the T_ARRAY slot of TAGGED is null.
            int tag = tagOf(o.getClass());
            if (tag < 0) {
                if (!encodeUnkAsString)
                    throw new InvalidDatatypeException("Unsupported datatype: " + o.getClass().getName());
                tag = T_STRING;
                o = o.toString();
            }
            // Example: Integer 7 becomes tag 5 then 00 00 00 07; the String "hi" becomes tag 1,
            // length 2 and its two bytes.
            out.writeByte(tag);
            switch (tag) {
            case T_STRING:  writeString(out, (String)o); break;
            case T_VALUES:  writeValues(out, (Values)o); break;
            case T_BYTES:   out.writeInt(((byte[])o).length); out.write((byte[])o); break;
            case T_INTEGER: out.writeInt(((Integer)o).intValue()); break;
            case T_LONG:    out.writeLong(((Long)o).longValue()); break;
            case T_SHORT:   out.writeShort(((Short)o).shortValue()); break;
            case T_BYTE:    out.writeByte(((Byte)o).byteValue()); break;
            case T_DOUBLE:  out.writeDouble(((Double)o).doubleValue()); break;
            case T_FLOAT:   out.writeFloat(((Float)o).floatValue()); break;
            case T_BOOLEAN: out.writeBoolean(((Boolean)o).booleanValue()); break;
            case T_CHAR:    out.writeChar(((Character)o).charValue()); break;
            }
        }
    }

    private Object readValue(DataInputStream in) throws IOException
    {
        // A tag above T_CHAR misses every case and reaches the exception below.
        int tag = in.readUnsignedByte();
        switch (tag) {
        case T_NULL:    return null;
        case T_STRING:  return readString(in);
        case T_VALUES:  return readValues(in);
        case T_BYTES:   byte[] b = new byte[readLength(in)]; in.readFully(b); return b;
        case T_ARRAY:   return readArray(in);
        case T_INTEGER: return Integer.valueOf(in.readInt());
        case T_LONG:    return Long.valueOf(in.readLong());
        case T_SHORT:   return Short.valueOf(in.readShort());
        case T_BYTE:    return Byte.valueOf(in.readByte());
        case T_DOUBLE:  return Double.valueOf(in.readDouble());
        case T_FLOAT:   return Float.valueOf(in.readFloat());
        case T_BOOLEAN: return Boolean.valueOf(in.readBoolean());
        case T_CHAR:    return Character.valueOf(in.readChar());
        }
        throw new InvalidDatatypeException("Unknown type tag " + tag);
    }

    private Object readArray(DataInputStream in) throws IOException
    {
        // The name goes through getEquiv before lookup; the class is loaded without being
        // initialised, through this class's loader.
        String cname = getEquiv(readString(in));
        Class comp;
        try {
            comp = Class.forName(cname, false, RPCBinCoder2.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new InvalidDatatypeException("Unknown array type " + cname);
        }
        // Only arrays whose class passes isKnown are built, the same test writeValue applies
        // before writing one.
        if (!isKnown(Array.newInstance(comp, 0).getClass()))
            throw new InvalidDatatypeException("Unsupported array type " + cname);
        int n = readLength(in);
        // A decoded element of the wrong type, e.g. an Integer in a String[], raises
        // ArrayStoreException on assignment.
        Object[] a = (Object[])Array.newInstance(comp, n);
        try {
            for (int i = 0; i < n; i++)
                a[i] = readValue(in);
        } catch (ArrayStoreException e) {
            throw new InvalidDatatypeException("Element does not fit array type " + cname);
        }
        return a;
    }

    /**
     * An array class is known when its innermost component is Object or a tagged class.
     */
    static boolean isKnown(Class c)
    {
        // byte[] ends the walk since it is tagged itself: byte[][] reaches byte[] and is known,
        // while int[][] reaches int and is not.
        while (c.isArray() && c != byte[].class)
            c = c.getComponentType();
        return c == Object.class || tagOf(c) >= 0;
    }

    static int tagOf(Class c)
    {
        // Index i maps to tag T_STRING + i, e.g. Long.class at index 5 gives 6, T_LONG.
        for (int i = 0; i < TAGGED.length; i++)
            if (TAGGED[i] == c)
                return T_STRING + i;
        return -1;
    }

    private static void writeString(DataOutputStream out, String s) throws IOException
    {
        // -1 stands for null so that null keys and strings round-trip; readString rejects any
        // other negative length.
        if (s == null) {
            out.writeInt(-1);
            return;
        }
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        out.writeInt(b.length);
        out.write(b);
    }

    private static String readString(DataInputStream in) throws IOException
    {
        int n = in.readInt();
        if (n == -1)
            return null;
        if (n < 0)
            throw new IOException("bad length " + n);
        byte[] b = new byte[n];
        in.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    private static int readLength(DataInputStream in) throws IOException
    {
        // Used for byte[] and array lengths, which have no null form, so -1 is refused here too.
        int n = in.readInt();
        if (n < 0)
            throw new IOException("bad length " + n);
        return n;
    }
}
