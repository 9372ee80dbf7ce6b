package com.wm.g11n.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import org.junit.Test;

public class CalendarFactoryTest {

    @Test
    public void idsDisplayNamesAndInstances() {
        Set<Object> ids = new HashSet<>();
        for (Iterator i = CalendarFactory.getAvailable(); i.hasNext(); ) ids.add(i.next());
        assertEquals(new HashSet<>(Arrays.asList("Java", "Gregorian", "Hebrew", "Buddhist", "Chinese", "Japanese", "Islamic")), ids);
        assertEquals("Hebrew", CalendarFactory.getDisplayName("Hebrew", Locale.US));
        assertEquals("Gregorian (Java)", CalendarFactory.getDisplayName("Java", Locale.US));
        // IDs are case-sensitive: an unknown one is its own display name
        assertEquals("hebrew", CalendarFactory.getDisplayName("hebrew", Locale.US));
        assertTrue(CalendarFactory.getInstance("Hebrew") instanceof java.util.GregorianCalendar);
    }
}
