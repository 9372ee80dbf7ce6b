/*
 * Checks that RPCBinCoder2 turns Values into bytes or a file and back: nested Values, the full set
 * of supported types with their classes, and key order. It also checks the errors for a missing
 * file and, when encoding unknown types as text is turned off, for an unsupported type. By default
 * unknown types, such as a StringBuilder or an int array, come back as their string form.
 */
package com.wm.util.coder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.wm.util.Values;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Date;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RPCBinCoder2Test {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Nested Values through bytes and a file; missing file; unknown type refused. */
    @Test
    public void nestedValuesBytesAndFile() throws Exception {
        Values inner = new Values(new Object[][] { { "b", "x" } });
        Values v = new Values(new Object[][] { { "a", "1" }, { "in", inner } });
        RPCBinCoder2 coder = new RPCBinCoder2();

        // Round trip through bytes; the nested Values must come back as Values, not as a flattened
        // map.
        Values back = coder.decodeFromBytes(coder.encodeToBytes(v));
        assertEquals("1", back.get("a"));
        assertEquals("x", ((Values) back.get("in")).get("b"));

        File f = new File(tmp.getRoot(), "v.bin");
        coder.writeToFile(f, v);
        assertEquals("x", ((Values) coder.readFromFile(f).get("in")).get("b"));

        try {
            // A missing file raises FileNotFoundException itself, not a wrapped coder error.
            coder.readFromFile(new File(tmp.getRoot(), "none.bin"));
            fail();
        } catch (FileNotFoundException expected) {
        }
        // Once unknown types are no longer encoded as text, a Date has no encoding and is refused
        // with InvalidDatatypeException.
        coder.setEncodeUnkAsString(false);
        try {
            coder.encodeToBytes(new Values(new Object[][] { { "d", new Date() } }));
            fail();
        } catch (InvalidDatatypeException expected) {
        }
    }

    /** Every supported type comes back with its class, in key order; unknown types as text by default. */
    @Test
    public void typesOrderAndUnknownAsText() throws Exception {
        // The null entry and the nested String[] check that an Object[] may mix types, including
        // null and arrays.
        Object[] mixed = { "s", Integer.valueOf(1), null, new String[] { "t" } };
        // "z" comes first so the key-order check shows insertion order is kept rather than
        // sorting; "é€" tests non-ASCII text.
        Values v = new Values(new Object[][] {
            { "z", "é€" }, { "n", null }, { "bytes", new byte[] { 0, -1 } },
            { "i", Integer.valueOf(-7) }, { "l", Long.valueOf(1L << 40) }, { "sh", Short.valueOf((short) 3) },
            { "by", Byte.valueOf((byte) -2) }, { "d", Double.valueOf(1.5) }, { "f", Float.valueOf(2.5f) },
            { "bo", Boolean.TRUE }, { "c", Character.valueOf('q') },
            { "sa", new String[] { "a", null } }, { "va", new Values[] { new Values() } }, { "oa", mixed },
            { "unk", new StringBuilder("text") }, { "ints", new int[] { 1 } } });
        Values back = new RPCBinCoder2().decodeFromBytes(new RPCBinCoder2().encodeToBytes(v));

        assertEquals("[z, n, bytes, i, l, sh, by, d, f, bo, c, sa, va, oa, unk, ints]",
            java.util.Collections.list(back.keys()).toString());
        // assertEquals uses equals, which fails across boxed types, so this also shows that
        // Integer, Long, Short, Byte and the rest keep their exact class.
        for (String k : new String[] { "z", "i", "l", "sh", "by", "d", "f", "bo", "c" })
            assertEquals(k, v.get(k), back.get(k));
        assertNull(back.get("n"));
        assertArrayEquals(new byte[] { 0, -1 }, (byte[]) back.get("bytes"));
        assertArrayEquals(new String[] { "a", null }, (String[]) back.get("sa"));
        assertEquals(1, ((Values[]) back.get("va")).length);
        Object[] m = (Object[]) back.get("oa");
        // The array comes back as a plain Object[], not narrowed to a more specific array type.
        assertEquals(Object[].class, m.getClass());
        assertEquals(Integer.valueOf(1), m[1]);
        assertArrayEquals(new String[] { "t" }, (String[]) m[3]);
        assertEquals("text", back.get("unk"));
        // An int[] is also an unknown type, so by default it comes back as a String, not an array.
        assertEquals(String.class, back.get("ints").getClass());
    }
}
