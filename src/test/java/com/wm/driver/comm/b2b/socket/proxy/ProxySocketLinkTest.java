/*
 * Checks the header IData that ProxySocketLink builds from request properties. The cursor must
 * yield exactly Session, Authorization, Cookie and Content-Type in that order. Session must be
 * "false" and Authorization null for default link parameters, with the two properties copied
 * across.
 */
package com.wm.driver.comm.b2b.socket.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.comm.LinkParameters;
import java.util.Properties;
import org.junit.Test;

public class ProxySocketLinkTest {

    @Test
    public void headerCarriesSessionAuthorizationCookieAndContentType() throws Exception {
        Properties p = new Properties();
        p.put("Cookie", "c1");
        p.put("Content-Type", "text/xml");
        IData hdr = new ProxySocketLink(new LinkParameters()).createHeader(p);

        IDataCursor c = hdr.getCursor();
        String[] keys = { "Session", "Authorization", "Cookie", "Content-Type" };
        // Authorization is expected as a key with a null value, not left out of the header.
        Object[] values = { "false", null, "c1", "text/xml" };
        for (int i = 0; i < keys.length; i++) {
            assertTrue(c.next());
            assertEquals(keys[i], c.getKey());
            assertEquals(values[i], c.getValue());
        }
        assertFalse(c.next());
        c.destroy();
    }
}
