package com.wm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wm.testutil.Capture;
import org.junit.Test;

public class FoundationsTest {

    @Test
    public void valuesKeepOrderAndNulls() {
        Values v = new Values(new Object[][] { { "b", "1" }, { "a", "2" } });
        v.put("c", null);                          // a null value must not throw
        v.put("b", "3");                           // replaces in place
        assertTrue(v.containsKey("c"));
        assertFalse(v.containsKey("d"));
        assertEquals("3", v.get("b"));
        assertEquals("{b=3, a=2, c=null}", v.toString());
    }

    @Test
    public void configDefaultFirstAndNullRemoves() {
        Config.setProperty("test.i3.key", "set");
        assertEquals("set", Config.getProperty("dflt", "test.i3.key"));
        Config.setProperty("test.i3.key", null);
        assertNull(Config.getProperty("test.i3.key"));
        assertEquals("dflt", Config.getProperty("dflt", "test.i3.key"));
    }

    @Test
    public void journalLevels() throws Exception {
        String err = Capture.err(() -> {
            JournalLogger.logError(16, 64, "boom", "x");
            JournalLogger.logDebugPlus(2, 14, 64, "hidden");
        });
        assertEquals("[64.16] Error: boom | x", err.trim());
        assertFalse(JournalLogger.isLogEnabledDebugPlus(2, 14, 64));
    }

    @Test
    public void basicCredentials() {
        assertEquals("Basic dTpw", Strings.cat("Basic ", Base64.encode(Strings.cat("u", ":", "p"))));
    }
}
