/*
 * Checks ExpirationInterval with a change date at the epoch and intervals counted in days of
 * milliseconds.
 */
package com.wm.app.passman.util;

import static org.junit.Assert.*;

import java.util.Date;

import org.junit.Test;

public class ExpirationIntervalTest {

    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void boundsAndWarningWindow() {
        Date changed = new Date(0);
        ExpirationInterval ei = new ExpirationInterval(changed, 30);
        assertEquals(new Date(30 * DAY), ExpirationInterval.calculateExpirationDate(changed, 30));
        // With 30 days, the warning starts at about day 16, 14 days before expiry at day 30, and
        // it stops once the password has expired.
        assertFalse(ei.isAboutToExpire(new Date(16 * DAY - 1)));
        assertTrue(ei.isAboutToExpire(new Date(16 * DAY + 1)));
        // One millisecond before expiry counts as 0 days left, and one millisecond after counts as
        // -1.
        assertEquals(0, ei.daysTilExpiration(new Date(30 * DAY - 1)));
        assertFalse(ei.isExpired(new Date(30 * DAY - 1)));
        assertTrue(ei.isExpired(new Date(30 * DAY)));
        assertFalse(ei.isAboutToExpire(new Date(30 * DAY)));
        assertEquals(-1, ei.daysTilExpiration(new Date(30 * DAY + 1)));
    }

    @Test
    public void zeroDaysNeverExpires() {
        // An interval of zero days means there is no expiry date, so nothing ever expires or
        // warns, and days left is Integer.MAX_VALUE.
        ExpirationInterval ei = new ExpirationInterval(new Date(0), 0);
        assertNull(ExpirationInterval.calculateExpirationDate(new Date(0), 0));
        assertFalse(ei.isExpired(new Date(1000 * DAY)));
        assertFalse(ei.isAboutToExpire(new Date(1000 * DAY)));
        assertEquals(Integer.MAX_VALUE, ei.daysTilExpiration(new Date(1000 * DAY)));
    }
}
