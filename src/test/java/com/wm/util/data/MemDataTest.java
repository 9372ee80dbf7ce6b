/*
 * Checks that CoderWrapper exposes its byte array in an IData under the key "CODEDOBJECT", that
 * setFromData reads it back into a new wrapper, and that data without that key leaves the object
 * the wrapper already holds unchanged.
 */
package com.wm.util.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import org.junit.Test;

public class MemDataTest {

    @Test
    public void coderWrapperRoundTrip() {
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
}
