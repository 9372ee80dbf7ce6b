/*
 * Tests encoding arbitrary strings into XML names that contain no colon. Chars not allowed in such
 * a name become _xHHHH_ escapes holding their hex code, and a name starting with "xml" has its
 * first letter escaped. An underscore that would otherwise begin an escape is escaped itself, so
 * decode inverts encode. main's printed output is compared as a whole.
 */
package com.wm.g11n.text;

import static org.junit.Assert.*;

import com.wm.testutil.Capture;
import org.junit.Test;

public class NCNameCoderTest {

    @Test
    public void mainPrintsCodings() throws Exception {
        String out = Capture.out(() -> NCNameCoder.main(new String[0]));
        // Carriage returns are removed, so the comparison also holds where lines end in \r\n.
        assertEquals(String.join("\n",
                "Hello_x0020_world", "Hello_x005F_xorld", "Helloworld_", "x", "_x0078_ml", "x-ml", "------------",
                "Hello world", "Hello_xorld", "Helloworld_", "x", "xml", "x-ml", "Hello world", "Hello_xorld", "_xml",
                "----recode----", "Hello world", "Hello_xorld", "Helloworld_", "x", "xml", "x-ml",
                "_x010000_", "\\uD800\\uDC00", "_x010000_", "\ud800\udc00", "\ud804\ude34abcabc", "a_x003s_b",
                "_x003c_moobar_x003e_", "<moobar>", "arg0", "arg0", ""), out.replace("\r", ""));
    }

    @Test
    public void encodeAndDecode() {
        assertEquals("x_x0020_y", NCNameCoder.encode("x y"));
        assertEquals("x y", NCNameCoder.decode("x_x0020_y"));
        // A name starting with "xml" gets its leading x escaped.
        assertEquals("_x0078_ml", NCNameCoder.encode("xml"));
    }

    @Test
    public void escapedUnderscoresAndColonsRoundTrip() {
        // A literal "_x0041_" would otherwise decode as "A", so its leading underscore is written
        // as _x005F_.
        assertEquals("_x005F_x0041_", NCNameCoder.encode("_x0041_"));
        assertEquals("_x0041_", NCNameCoder.decode("_x005F_x0041_"));
        assertEquals("a__x005F_x0041_", NCNameCoder.encode("a__x0041_"));
        assertEquals("a__x0041_", NCNameCoder.decode("a__x005F_x0041_"));
        // Each colon is escaped, because the result must be a name without colons. validate
        // rejects a name that contains one.
        assertEquals("_x003a_a_x003a_b", NCNameCoder.encode(":a:b"));
        assertEquals(":a:b", NCNameCoder.decode("_x003a_a_x003a_b"));
        assertFalse(NCNameCoder.validate(":a"));
        // a compatibility letter cannot start a name
        assertEquals("_xff21_", NCNameCoder.encode("\uFF21"));
    }
}
