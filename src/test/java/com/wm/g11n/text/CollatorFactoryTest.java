/*
 * Tests how CollatorFactory builds collators in two ways: from a type, a properties string and a
 * locale, or from a single descriptor of the form type;locale;version;key=value;... It also tests
 * how a collator prints that descriptor back, with toString or without locale and version with
 * toStringNoLocale. The binary type takes a case setting, while java and uca take strength and
 * decomposition. Unknown types, keys or values give null instead of throwing.
 */
package com.wm.g11n.text;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Properties;

import org.junit.Test;

public class CollatorFactoryTest {

    @Test
    public void mainListsTypesAndDescriptors() throws Exception {
        // main runs in a child JVM on the same class path with en-US fixed as the default locale.
        // Its printed descriptors therefore do not depend on the host's locale.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process p = new ProcessBuilder(java, "-Duser.language=en", "-Duser.country=US", "-cp",
                System.getProperty("java.class.path"), "com.wm.g11n.text.CollatorFactory")
                .redirectErrorStream(true).start();
        // Error output is merged into standard output, and the exit-code check shows the whole
        // output as its message.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, 0, p.waitFor());
        assertEquals("uca \"Unicode Collation Algorithm (ICU)\"\n"
                + "java \"Java\"\n"
                + "binary \"Binary\"\n"
                + "Java Collator => com.wm.g11n.text.JavaCollator\n"
                + "UCA Collator => com.wm.g11n.text.UCACollator\n"
                + "Binary Collator => com.wm.g11n.text.BinaryCollator\n"
                + "false = false\n"
                + "java;en-CA;1;strength=tertiary;decomposition=none\n"
                + "binary;;1;case=sensitive\n"
                + "uca;en;1;strength=tertiary;decomposition=none\n"
                + "uca;th-TH;1;strength=tertiary;decomposition=none\n", out);
    }

    @Test
    public void binaryDescriptor() {
        // The locale field is empty, the version is 1, and the properties follow. case=insensitive
        // makes "abc" equal "ABC".
        wmCollator c = CollatorFactory.getInstance("binary;;1;case=insensitive");
        assertEquals(0, c.compare("abc", "ABC"));
        assertEquals("binary;;1;case=insensitive", c.toString());
        // toStringNoLocale drops both the empty locale and the version field.
        assertEquals("binary;case=insensitive", c.toStringNoLocale());
        assertEquals("binary", CollatorFactory.getCollatorType("binary;;1;case=sensitive"));
        Properties props = new Properties();
        props.put("case", "sensitive");
        // Only the key=value parts after the third semicolon end up in the returned Properties.
        assertEquals(props, CollatorFactory.getCollatorPropsFromString("binary;;1;case=sensitive"));
    }

    @Test
    public void javaAndUcaOrderFollowStrengthAndLocale() {
        for (String type : new String[] { "java", "uca" }) {
            wmCollator c = CollatorFactory.getInstance(type, "", "en");
            // At the default tertiary strength, "a" sorts before "B" by letter, yet "a" and "A"
            // still differ.
            assertTrue(type, c.compare("a", "B") < 0);
            assertTrue(type, c.compare("a", "A") != 0);
            // Primary strength ignores the case difference.
            assertEquals(type, 0, CollatorFactory.getInstance(type + ";en;1;strength=primary").compare("a", "A"));
        }
        Locale th = new Locale("th", "TH", "TH");
        // Thai letters before Latin (ICU th), prevowel reordering (Java th); the root order differs
        assertTrue(CollatorFactory.getInstance("uca").getInstance(th).compare("\u0e01", "a") < 0);
        assertTrue(CollatorFactory.getInstance("uca").compare("\u0e01", "a") > 0);
        assertTrue(CollatorFactory.getInstance("java").getInstance(th).compare("\u0e40\u0e01", "\u0e02") < 0);
        assertTrue(CollatorFactory.getInstance("java").compare("\u0e40\u0e01", "\u0e02") > 0);
    }

    @Test
    public void propertiesArgumentIsApplied() {
        for (String type : new String[] { "java", "uca" }) {
            wmCollator c = CollatorFactory.getInstance(type, "strength=primary", "en");
            assertEquals(type, 0, c.compare("a", "A"));
            // Properties given separately appear in toString after the type, the locale and
            // version 1, with decomposition filled in as none.
            assertEquals(type, type + ";en;1;strength=primary;decomposition=none", c.toString());
        }
        assertEquals(0, CollatorFactory.getInstance("binary", "case=insensitive", "").compare("abc", "ABC"));
        // An unknown strength value gives null, not an exception.
        assertNull(CollatorFactory.getInstance("uca", "strength=loud", "en"));
    }

    @Test
    public void descriptorsWithoutLocaleParseBack() {
        // A descriptor without locale and version parses back, and toString then restores the
        // empty locale and version 1.
        wmCollator b = CollatorFactory.getInstance(CollatorFactory.getInstance("binary;;1;case=insensitive").toStringNoLocale());
        assertEquals(0, b.compare("abc", "ABC"));
        assertEquals("binary;;1;case=insensitive", b.toString());
        String d = "uca;strength=primary;decomposition=canonical";
        wmCollator u = CollatorFactory.getInstance(d);
        assertEquals(0, u.compare("a", "A"));
        assertEquals(d, u.toStringNoLocale());
        // toStringNoLocale gives back the input string, while toString inserts the empty locale
        // and the version.
        assertEquals("uca;;1;strength=primary;decomposition=canonical", u.toString());
    }

    @Test
    public void descriptorsParseBackAndBadOnesGiveNull() {
        String d = "uca;de-CH;1;strength=primary;decomposition=canonical";
        assertEquals(d, CollatorFactory.getInstance(d).toString());
        // The type and keys are matched without regard to case, and the values are printed back in
        // lower case.
        assertEquals("java;strength=identical;decomposition=full",
                CollatorFactory.getInstance("JAVA;;1;Strength=IDENTICAL;decomposition=full").toStringNoLocale());
        assertNull(CollatorFactory.getInstance("nosuch;;1"));
        assertNull(CollatorFactory.getInstance("uca;;1;strength=loud"));
        // case is accepted by binary but not by java, so this descriptor gives null.
        assertNull(CollatorFactory.getInstance("java;;1;case=sensitive"));
        // A key without "=value" also makes the descriptor invalid.
        assertNull(CollatorFactory.getInstance("java;;1;strength"));
        assertFalse(CollatorFactory.isValid("nosuch", "en"));
    }
}
