/*
 * Checks LanguageTag: the verdicts and canonical forms that main prints for its arguments and
 * built-in samples, and validity and subtag queries on single tags. It also checks the canonical
 * order of extensions and how private-use values packed into x- subtags convert to and from
 * iContext. Output from main is captured and compared line by line.
 */
package com.wm.g11n.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wm.testutil.Capture;
import java.text.ParseException;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class LanguageTagTest {

    @Test
    public void mainGivesVerdictsCanonicalFormsAndRoundTrips() throws Exception {
        String out = Capture.out(() -> LanguageTag.main(new String[] {"en-US", "tlh-lATN-qa-boont-"}));
        // \R splits on any line break, so the check holds whatever line separator the platform
        // uses.
        List<String> lines = Arrays.asList(out.split("\\R"));
        // The first three lines cover the two arguments; the second argument throws a
        // ParseException whose reason is the trailing hyphen and is then reported as not valid.
        assertEquals(Arrays.asList("en-US is valid ", "ParseException on tag: tlh-lATN-qa-boont- reason: -",
            "tlh-lATN-qa-boont- NOT valid "), lines.subList(0, 3));
        // main's built-in samples must give exactly 16 lines that read " is valid " with nothing
        // else on them.
        assertEquals(16, lines.stream().filter(l -> l.equals(" is valid ")).count());
        assertTrue(lines.contains(" is NOT valid. Reason: -"));
        assertTrue(lines.contains(" is NOT valid. Reason: CALGREGORIAN"));
        assertTrue(lines.contains(" is NOT valid. Reason: r-foo"));
        assertTrue(lines.contains(" is NOT valid. Reason: r-boo"));
        assertTrue(lines.contains("canonical:tlh-Latn-QA-boont"));
        assertTrue(lines.contains("urn:lang=tlh:script=Latn:region=QA:variant=boont iContext"));
        for (String tag : new String[] {"tlh-Latn-QA-boont", "en-Latn-US-x-CUREUR-TZGMT-CALGREG", "i-hak", "x-moo",
                "en-r-moo", "tlh-Latn-AQ-boont-x-garfle"})
            assertTrue(tag, lines.contains(tag + " back to tag"));
    }

    @Test
    public void subtagChainKindsAndCanonicalOrder() throws Exception {
        assertTrue(LanguageTag.isValid("en-US"));
        assertTrue(LanguageTag.isGrandfatheredTag("I-HAK"));
        assertFalse(LanguageTag.isGrandfatheredTag("i-hakk"));
        assertFalse(new LanguageTag("tlh-Latn-AQ").hasExtLang());
        LanguageTag zh = new LanguageTag("zh-yue-HK");
        assertTrue(zh.hasExtLang());
        assertEquals("HK", zh.getRegion());
        // Worked case: EN becomes en, the a- and z- extensions are lowercased and sorted a before
        // z, and the x- private-use part stays last and keeps its case.
        assertEquals("en-a-bbb-z-yy-x-Foo", LanguageTag.canonicalize("EN-z-YY-A-BBB-x-Foo"));
        assertFalse(LanguageTag.isValid("en-US-"));
        // toolongvalue has 12 characters, which is over the 8-character subtag limit.
        assertFalse(LanguageTag.isValid("en-x-toolongvalue"));
        // A singleton with no subtag after it is rejected.
        assertFalse(LanguageTag.isValid("en-r"));
    }

    @Test
    public void privateUseValuesSpreadOverSubtagsRoundTrip() throws Exception {
        assertEquals("USD", new LanguageTag("en-US-x-CURUSD").toIContext().getCurrency());
        // Continuation subtags are joined with no separator, so TZAmer-icaLos-Angeles reads as the
        // ID AmericaLosAngeles.
        assertEquals("AmericaLosAngeles", new iContext("bg-x-TZAmer-icaLos-Angeles").getTimeZoneID());
        // '/', '_', '+' and a continuation that would read as a key (TZ) survive the round trip
        for (String zone : new String[] {"America/Los_Angeles", "Etc/GMT+5", "Asia/TZ9x"}) {
            iContext ic = new iContext("urn:lang=en:timezone=" + zone);
            String tag = ic.getRfc3066();
            // Every subtag must be 1 to 8 letters or digits, so '/', '_' and '+' must not appear
            // raw in the tag that getRfc3066 builds.
            for (String subtag : tag.split("-"))
                assertTrue(tag, subtag.matches("[A-Za-z0-9]{1,8}"));
            assertEquals(zone, new iContext(tag).getTimeZoneID());
        }
        // The unknown IANA key is dropped from the URN but kept in the tag, where it comes first
        // and its value is regrouped across subtags.
        iContext back = LanguageTag.fromIContext(new iContext("x-SCRLatn-REGUS-IANAi9m-hak")).toIContext();
        assertEquals("urn:script=Latn:region=US", back.toUrnString());
        assertEquals("x-IANAi9mh-ak-SCRLatn-REGUS", back.getRfc3066());
        try {
            // A trailing hyphen fails parsing, and the exception message is "-".
            new LanguageTag("en-x-CAL-a-b-");
            fail();
        } catch (ParseException e) {
            assertEquals("-", e.getMessage());
        }
    }
}
