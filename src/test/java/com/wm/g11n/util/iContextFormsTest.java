/*
 * Builds iContext objects from each accepted input form and checks every view derived from them.
 * The forms are a language tag with private-use keys, a URN, the $user keyword, the empty string
 * and legacy culture names. The views are language codes, script, region, currency, zone,
 * calendar, URN, tag, POSIX and Java locale. The last test points iContextTest at a missing data
 * directory to show that its suite fails in setUp rather than passing over no data.
 */
package com.wm.g11n.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Locale;
import java.util.TimeZone;
import junit.framework.TestResult;
import org.junit.Test;

public class iContextFormsTest {

    @Test
    public void contextFromEachForm() {
        // CALGrego-rian is a value split over two subtags, which is joined back into Gregorian.
        iContext tag = new iContext("en-Latn-US-x-CUREUR-TZGMT-CALGrego-rian");
        assertEquals("en", tag.getLanguage());
        assertEquals("eng", tag.getISOLanguage3());
        assertEquals("Latn", tag.getScript());
        assertEquals("US", tag.getRegion());
        assertEquals("EUR", tag.getCurrency());
        assertEquals("Gregorian", tag.getCalendarID());
        // TZGMT gives the zone ID GMT.
        assertEquals(TimeZone.getTimeZone("GMT"), tag.getTimeZone());
        assertEquals("urn:lang=en:script=Latn:region=US:currency=EUR:timezone=GMT:calendar=Gregorian", tag.toUrnString());
        assertEquals("en-Latn-US-x-CUREUR-TZGMT-CALGrego-rian", tag.getRfc3066());
        // With true, the EUR currency adds no variant; compare getJavaLocale(false) in
        // isoCurrencyIsCurrentCodesOnly, which gives EURO.
        assertEquals(new Locale("en", "US"), tag.getJavaLocale(true));
        assertEquals("java.util.GregorianCalendar", tag.getCalendar().getClass().getName());
        assertEquals("com.ibm.icu.util.GregorianCalendar", tag.getICUCalendar().getClass().getName());

        // The URN keeps the slash in Europe/Berlin; converting it to a tag and back must restore
        // every field unchanged.
        iContext urn = new iContext("urn:lang=de:region=DE:currency=EUR:timezone=Europe/Berlin");
        assertEquals("de_DE", urn.getPosix());
        assertEquals("de-DE", urn.getCultureInfo());
        assertEquals("urn:lang=de:region=DE:currency=EUR:timezone=Europe/Berlin",
            new iContext(urn.getRfc3066()).toUrnString());

        iContext user = new iContext("$user");
        // $user takes the JVM's default locale and default zone.
        assertEquals(Locale.getDefault().getLanguage(), user.getLanguage());
        assertEquals(TimeZone.getDefault().getID(), user.getTimeZoneID());

        iContext neutral = new iContext("");
        assertEquals("", neutral.getRfc3066());
        assertTrue(neutral.isCountryNeutral());
        assertFalse(neutral.isLanguageSet());
        // Even a context with nothing set still yields an ICU Gregorian calendar.
        assertEquals("com.ibm.icu.util.GregorianCalendar", neutral.getICUCalendar().getClass().getName());
    }

    @Test
    public void legacyCultureNamesAndBadText() {
        iContext chs = new iContext("zh-CHS");
        // The legacy name becomes script Hans in the tag, but getCultureInfo gives it back
        // unchanged.
        assertEquals("zh-Hans", chs.getRfc3066());
        assertEquals("zh-CHS", chs.getCultureInfo());
        assertEquals("sr-SP-Latn", new iContext("sr-SP-Latn").getCultureInfo());
        // The empty subtag in en--US and a null input each yield a context with no fields, shown
        // as a bare "urn:".
        assertEquals("urn:", new iContext("en--US").toUrnString());
        assertEquals("urn:", new iContext((String) null).toUrnString());
    }

    @Test
    public void isoCurrencyIsCurrentCodesOnly() {
        iContext ic = new iContext("fr-FR");
        // ECS is kept as set and returned by getCurrency(true), yet getISOCurrency gives an empty
        // string for it; EUR passes both.
        ic.setCurrency("ECS");
        assertEquals("ECS", ic.getCurrency(true));
        assertEquals("", ic.getISOCurrency());
        ic.setCurrency("EUR");
        assertEquals("EUR", ic.getISOCurrency());
        assertEquals("fr-FR-x-CUREUR", ic.getRfc3066());
        // getJavaLocale(false) carries the euro as the EURO variant.
        assertEquals(new Locale("fr", "FR", "EURO"), ic.getJavaLocale(false));
    }

    @Test
    public void dataSuiteFailsWithoutItsDataFiles() {
        String dir = iContextTest.data_dir;
        // data_dir is static and shared with the data suite itself, so it is restored in finally.
        iContextTest.data_dir = "no-such-dir/";
        try {
            TestResult result = new TestResult();
            // The one-time setUp error is counted once, and the data tests under it never run.
            iContextTest.suite().run(result);
            // the one-time setUp fails, rather than every data test passing over no lines
            assertEquals(1, result.errorCount());
        } finally {
            iContextTest.data_dir = dir;
        }
    }
}
