package com.wm.util.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class WmSecureStringTest {

    @Test
    public void contentEqualityAndEncodings() throws Exception {
        WmSecureString s = new WmSecureString("p\u00e4ss");
        assertEquals(s, new WmSecureString(new char[] { 'p', '\u00e4', 's', 's' }));
        assertEquals(s.hashCode(), new WmSecureString(s).hashCode());
        assertFalse(s.equals(new WmSecureString("pass")));
        assertEquals("p\u00e4ss", s.toString());
        assertEquals(4, s.length());
        assertArrayEquals(new byte[] { 0, 'a', 0, 'b' }, new WmSecureString("ab").toByteArray("UTF-16BE"));
        assertEquals(s, new WmSecureString(s.toByteArray()));
        assertEquals(s, new WmSecureString(s.toByteArray("UTF-16BE"), "UTF-16BE"));
        assertEquals("", new WmSecureString((WmSecureString) null).toString());
    }
}
