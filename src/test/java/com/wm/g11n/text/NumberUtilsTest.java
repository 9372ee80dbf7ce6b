/*
 * Checks how NumberUtils parses and formats numbers. It runs the demo main over its sample strings
 * and locales, then checks successful parses under US and French conventions. It also checks the
 * error code and offset that gParseException carries when text is rejected. The parseError helpers
 * return the expected exception, so each test can inspect its code and offset directly.
 */
package com.wm.g11n.text;

import static org.junit.Assert.*;

import com.wm.testutil.Capture;
import java.util.Locale;
import org.junit.Test;

public class NumberUtilsTest {

    private static gParseException parseError(String text, Locale l) {
        return parseError(text, l, NumberUtils.TYPE_DOUBLE);
    }

    /**
     * Returns the exception that parse throws; if parse returns normally, fail throws, so the null
     * return is never reached.
     */
    private static gParseException parseError(String text, Locale l, int type) {
        try {
            NumberUtils.parse(text, l, type, false);
        } catch (gParseException e) {
            return e;
        }
        fail("no gParseException for " + text);
        return null;
    }

    @Test
    public void mainParsesEverySampleInEveryLocale() throws Exception {
        String out = Capture.out(() -> NumberUtils.main(new String[0]));
        String[] lines = out.split("\n");
        // The output must have exactly 7 * 16 lines, so any change to what main loops over breaks
        // this count.
        assertEquals(7 * 16, lines.length);
        assertTrue(out.contains("-123.45 -\uFF11\uFF12\uFF13.\uFF14\uFF15 en_US\n"));
        assertTrue(out.contains("12345 \u0ED1\u0ED2\u0ED3\u0ED4\u0ED5 en_US\n"));
        // A sample that fails to parse is still printed, with a '>>>Failed on :' prefix, its
        // locale and a trailing number, and main goes on to the next sample.
        assertTrue(out.contains(">>>Failed on : -1'234'456,78 en_US 1\n"));
        assertTrue(out.contains("-1234500 -1,2345E6 fr_FR\n"));
        assertTrue(out.contains("---- end of zh_CN ----"));
    }

    @Test
    public void parseAndFormat() throws Exception {
        assertEquals(1234.5, NumberUtils.parse("1,234.5", Locale.US, NumberUtils.TYPE_DOUBLE, false).doubleValue(), 0);
        gParseException e = parseError("12x3", Locale.US);
        assertEquals(1, e.getErrorCode());
        // Offset 2 is the index of 'x' in "12x3", the first character the parser rejects.
        assertEquals(2, e.getErrorOffset());
        assertEquals("-1234,5", NumberUtils.formatDouble(-1234.5, Locale.FRANCE));
    }

    @Test
    public void valueNotFittingTheTypeKeepsItsCode() {
        // 1.5 is no integer: code 6 (out of range for the type), not the internal code 100
        assertEquals(6, parseError("1.5", Locale.US, NumberUtils.TYPE_INTEGER).getErrorCode());
    }

    @Test
    public void commaDecimalLocaleRejectsUnknownCharacters() throws Exception {
        gParseException e = parseError("12x3", Locale.FRANCE);
        assertEquals(1, e.getErrorCode());
        assertEquals(2, e.getErrorOffset());
        // Under French conventions E still marks an exponent, so 12E3 gives 12000.
        assertEquals(12000, NumberUtils.parse("12E3", Locale.FRANCE, NumberUtils.TYPE_DOUBLE, false).intValue());
        // '.', the apostrophe and the no-break spaces still group
        assertEquals(-123456.78, NumberUtils.parse("(123\u00A0456,78)", Locale.FRANCE, NumberUtils.TYPE_DOUBLE, false).doubleValue(), 0);
        assertEquals(1234567.5, NumberUtils.parse("1.234'567,5", Locale.FRANCE, NumberUtils.TYPE_DOUBLE, false).doubleValue(), 0);
    }
}
