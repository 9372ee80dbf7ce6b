/*
 * Checks CalendarFactory's ID list, its display names and its two instance factories. getInstance
 * is expected to give a java.util.GregorianCalendar even for a non-Gregorian ID. getICUInstance
 * maps each ID to the matching ICU calendar class and applies the time zone passed in.
 */
package com.wm.g11n.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import org.junit.Test;

public class CalendarFactoryTest {

    @Test
    public void idsDisplayNamesAndInstances() throws Exception {
        Set<Object> ids = new HashSet<>();
        // getAvailable returns a raw Iterator, so the IDs are collected into a set and compared
        // without regard to order.
        for (Iterator i = CalendarFactory.getAvailable(); i.hasNext(); ) ids.add(i.next());
        assertEquals(new HashSet<>(Arrays.asList("Java", "Gregorian", "Hebrew", "Buddhist", "Chinese", "Japanese", "Islamic")), ids);
        assertEquals("Hebrew", CalendarFactory.getDisplayName("Hebrew", Locale.US));
        assertEquals("Gregorian (Java)", CalendarFactory.getDisplayName("Java", Locale.US));
        // IDs are case-sensitive: an unknown one is its own display name
        assertEquals("hebrew", CalendarFactory.getDisplayName("hebrew", Locale.US));
        assertTrue(CalendarFactory.getInstance("Hebrew") instanceof java.util.GregorianCalendar);
        // each ICU ID gives its own calendar type, whatever the locale's default calendar
        TimeZone tz = TimeZone.getTimeZone("Europe/Berlin");
        for (String id : new String[] {"Hebrew", "Buddhist", "Chinese", "Japanese", "Islamic"})
            assertEquals("com.ibm.icu.util." + id + "Calendar", CalendarFactory.getICUInstance(id, Locale.US, tz).getClass().getName());
        // The Thai locale checks that an explicit Gregorian ID wins over whatever calendar the
        // locale itself would default to.
        assertEquals(com.ibm.icu.util.GregorianCalendar.class, CalendarFactory.getICUInstance("Gregorian", new Locale("th", "TH"), tz).getClass());
        assertEquals("Europe/Berlin", CalendarFactory.getICUInstance("Hebrew", Locale.US, tz).getTimeZone().getID());
    }
}
