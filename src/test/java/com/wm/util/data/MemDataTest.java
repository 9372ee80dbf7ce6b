package com.wm.util.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import org.junit.Test;

public class MemDataTest {

    @Test
    public void coderWrapperJob() {
        byte[] bytes = "abc".getBytes();
        IData d = new CoderWrapper(bytes).getAsData();
        IDataCursor c = d.getCursor();
        assertTrue(c.first("CODEDOBJECT"));
        assertArrayEquals(bytes, (byte[]) c.getValue());

        CoderWrapper w = new CoderWrapper();
        w.setFromData(d);
        assertArrayEquals(bytes, w.getObject());
        w.setFromData(IDataFactory.create());   // no CODEDOBJECT: the object stays
        assertArrayEquals(bytes, w.getObject());
    }

    private static String keys(IData d) {
        StringBuilder sb = new StringBuilder();
        IDataCursor c = d.getCursor();
        if (c.first()) {
            do {
                sb.append(c.getKey()).append('=').append(c.getValue()).append(' ');
            } while (c.next());
        }
        return sb.toString().trim();
    }

    /** New cursor before the first entry; insertAfter moves onto the new entry; delete; duplicates. */
    @Test
    public void cursorRules() {
        IData d = new Mem();
        IDataCursor c = d.getCursor();
        assertFalse(c.first());
        assertNull(c.getKey());
        c.insertAfter("a", "1");
        c.insertAfter("b", null);
        c.insertAfter("a", "3");
        assertEquals("a=1 b=null a=3", keys(d));

        assertTrue(c.first("b"));
        c.insertAfter("x", "2");                  // goes after b, not at the end
        assertEquals("a=1 b=null x=2 a=3", keys(d));
        assertTrue(c.delete());                   // deletes x
        assertTrue(c.next());
        assertEquals("3", c.getValue());
        assertFalse(c.first("zz"));
        assertEquals("3", c.getValue());          // a failed first(key) keeps the position

        ValuesEmulator.put(d, "a", "9");          // replaces the first a only
        ValuesEmulator.put(d, "n", "new");        // appended
        assertEquals("a=9 b=null a=3 n=new", keys(d));
        assertEquals("new", ValuesEmulator.getString(d, "n"));
        assertNull(ValuesEmulator.get(d, "b"));
    }

    @Test
    public void dataCompareIsDeep() {
        IData a = IDataFactory.create(), b = IDataFactory.create();
        IData na = new Mem(), nb = new Mem();
        ValuesEmulator.put(na, "pw", new byte[] { 1, 2 });
        ValuesEmulator.put(nb, "pw", new byte[] { 1, 2 });
        ValuesEmulator.put(a, "k", "v");
        ValuesEmulator.put(b, "k", "v");
        ValuesEmulator.put(a, "list", new IData[] { na });
        ValuesEmulator.put(b, "list", new IData[] { nb });
        assertTrue(Objects.dataCompare(a, b));
        ValuesEmulator.put(nb, "pw", new byte[] { 1, 3 });
        assertFalse(Objects.dataCompare(a, b));
        ValuesEmulator.put(nb, "pw", new byte[] { 1, 2 });
        ValuesEmulator.put(b, "extra", null);
        assertFalse(Objects.dataCompare(a, b));
    }
}
