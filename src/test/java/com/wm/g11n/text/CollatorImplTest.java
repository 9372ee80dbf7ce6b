package com.wm.g11n.text;

import static org.junit.Assert.*;

import java.text.Collator;
import java.util.Locale;

import org.junit.Test;

public class CollatorImplTest {

    @Test
    public void comparesEqualsStrengthAndKeys() {
        CollatorImpl c = new CollatorImpl(Locale.US);
        assertTrue(c.compare("a", "B") < 0);
        assertTrue(c.equals(c));
        assertEquals(Integer.signum(c.compare("a", "B")),
                Integer.signum(c.getCollationKey("a").compareTo(c.getCollationKey("B"))));
        c.setStrength(Collator.PRIMARY);
        assertEquals(0, c.compare("a", "A"));
        assertEquals(0, c.getCollationKey("a").compareTo(c.getCollationKey("A")));
        assertFalse(c.equals(new CollatorImpl(Locale.US)));
    }

    @Test
    public void identicalIsIcuIdentical() {
        CollatorImpl c = new CollatorImpl(Locale.US);
        c.setStrength(Collator.IDENTICAL);
        // a control character is ignorable up to the quaternary level, not at identical
        assertTrue(c.compare("a", "a\u0001") != 0);
    }
}
