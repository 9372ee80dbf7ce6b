/*
 * Tests turning names that contain non-ASCII chars into ASCII. ClassNameCoder's command-line main
 * prints the input, its encoding, the decoding and a round-trip flag. The Punycode coder from
 * ACECoder.getInstance is checked against known sample strings, and in Java mode its output must
 * also be a valid Java identifier.
 */
package com.wm.g11n.text;

import static org.junit.Assert.*;

import com.wm.testutil.Capture;
import java.text.ParseException;
import javax.lang.model.SourceVersion;
import org.junit.Test;

public class ClassNameCoderTest {

    @Test
    public void mainEncodesToAscii() throws Exception {
        String out = Capture.out(() -> ClassNameCoder.main(new String[] {"com.example.\u00DCber"})).trim();
        assertTrue(out, out.startsWith("com.example.\u00DCber -> "));
        assertTrue(out, out.endsWith(" -> com.example.\u00DCber okay? true"));
        // The second " -> " field of the printed line is the encoded name, and every char in it
        // must be below 0x80.
        String enc = out.split(" -> ")[1];
        assertTrue(enc, enc.chars().allMatch(c -> c < 0x80));
    }

    @Test
    public void punycodeFollowsRfc3492() throws Exception {
        // getInstance(100) must return a PunycodeCoder, or the cast fails.
        PunycodeCoder p = (PunycodeCoder) ACECoder.getInstance(100);
        String jp = "3\u5E74B\u7D44\u91D1\u516B\u5148\u751F";
        assertEquals("3B-ww4c5e180e575a65lsy2b", p.encode(jp, false));
        assertEquals(jp, p.decode("3B-ww4c5e180e575a65lsy2b"));
        assertEquals("egbpdaj6bu4bxfgehfvwxn", p.encode("\u0644\u064A\u0647\u0645\u0627\u0628\u062A\u0643\u0644\u0645\u0648\u0634\u0639\u0631\u0628\u064A\u061F", false));
        try {
            p.decode("ab-c!d");
            fail();
        } catch (ParseException e) {
            // '!' at index 4 is not a valid Punycode digit, and the error offset points at it.
            assertEquals(4, e.getErrorOffset());
        }
    }

    @Test
    public void javaModeGivesIdentifiers() throws Exception {
        PunycodeCoder p = (PunycodeCoder) ACECoder.getInstance(100);
        p.setJavaMode(true);
        // The inputs cover CJK, a letter with a diacritic, a hyphen, a leading digit and a
        // supplementary char. Each must encode to an ASCII Java identifier and decode back
        // unchanged.
        for (String s : new String[] {"\u65E5\u672C", "\u00DC1", "a-b", "1x", "\uD801\uDC00z"}) {
            String e = p.encode(s, false);
            assertTrue(e, SourceVersion.isIdentifier(e) && e.chars().allMatch(c -> c < 0x80));
            assertEquals(s, p.decode(e));
        }
    }
}
