/*
 * Tests parsing an HTTP Accept-Language header into language tags sorted by quality value. It
 * checks the property-change event fired when the header is set, the fallback for a null header, a
 * fresh bean with no header, and that the parsed list survives Java serialization.
 */
package com.wm.g11n.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import org.junit.Test;

public class AcceptLanguageBeanTest {

    @Test
    public void headerGivesLocalesByQuality() {
        AcceptLanguageBean bean = new AcceptLanguageBean();
        List<String> events = new ArrayList<>();
        // Each change event's property name is recorded. Setting the header is expected to fire a
        // single "AcceptLanguage" event.
        bean.addPropertyChangeListener(e -> events.add(e.getPropertyName()));
        // de with q 0.9 sorts before fr with q 0.5 even though fr comes first in the header, and
        // getLocale gives the first tag.
        bean.setUserLocale("fr;q=0.5, de;q=0.9");
        assertArrayEquals(new String[] {"de", "fr"}, bean.getUserLocales());
        assertEquals(new Locale("de"), bean.getLocale());
        assertEquals("[AcceptLanguage]", events.toString());
        bean.setUserLocale(null);
        // A null header falls back to the single tag "i-default".
        assertArrayEquals(new String[] {"i-default"}, bean.getUserLocales());
        bean.setUserLocale("en, fr");
        assertArrayEquals(new String[] {"en", "fr"}, bean.getUserLocales());
    }

    @Test
    public void qualityIsNumericAndTiesKeepHeaderOrder() {
        AcceptLanguageBean bean = new AcceptLanguageBean();
        try {
            // A bean with no header set has no locales, so getLocale throws
            // NoSuchElementException.
            bean.getLocale();
            fail();
        } catch (NoSuchElementException expected) {
        }
        bean.setUserLocale("qu;q=0.5, en");
        // en has no q, and it outranks qu at 0.5.
        assertArrayEquals(new String[] {"en", "qu"}, bean.getUserLocales());
        bean.setUserLocale("da;q=1, en-GB;q=1.0, en;q=0.10, it;q=0.9, xx;q=bad");
        // q values are compared as numbers. "1" and "1.0" tie and keep header order, so da comes
        // before en-GB, and "0.10" ranks below "0.9". xx, whose q cannot be parsed, still ranks
        // above it at 0.9.
        assertArrayEquals(new String[] {"da", "en-GB", "xx", "it", "en"}, bean.getUserLocales());
        assertEquals("da", bean.getUserLocale());
    }

    @Test
    public void serializesWithItsList() throws Exception {
        AcceptLanguageBean bean = new AcceptLanguageBean();
        bean.setUserLocale("fr;q=0.5, de;q=0.9");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(bean);
        }
        AcceptLanguageBean copy = (AcceptLanguageBean) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertArrayEquals(new String[] {"de", "fr"}, copy.getUserLocales());
        // The deserialized copy still parses and sorts a new header.
        copy.setUserLocale("it;q=0.1, en");
        assertArrayEquals(new String[] {"en", "it"}, copy.getUserLocales());
    }
}
