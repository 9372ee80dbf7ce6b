/*
 * Checks the broker's simple-value wire coders byte for byte. Each value is written into a
 * BytePoolWriter, the hex of the bytes is compared with a fixed expectation, and a BytePoolReader
 * over the same bytes decodes it back. The ISO 8601 coders also take an offset in milliseconds. On
 * encode the offset moves the wall-clock value to UTC, and on decode it is printed back as a zone
 * suffix. A null offset writes the same bytes as zero but decodes without any suffix.
 */
package com.wm.broker.encoding;

import static org.junit.Assert.assertEquals;

import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;
import com.wm.broker.coder.IBrokerSimpleTypeCoder;
import org.junit.Test;

public class WireCodersTest {

    /**
     * Prints each byte as two lowercase hex digits, masked to 0 to 255, with single spaces between
     * bytes.
     */
    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(sb.length() > 0 ? " " : "").append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    /** Encodes value, checks the bytes, decodes them back. */
    private static Object roundTrip(IBrokerSimpleTypeCoder coder, String value, String bytes) {
        BytePoolWriter w = new BytePoolWriter();
        coder.encode(w, value);
        assertEquals(bytes, hex(w.toByteArray()));
        return coder.decode(new BytePoolReader(w.toByteArray()));
    }

    private static String encode(ISO8601Coder coder, String value, Integer tz) {
        BytePoolWriter w = new BytePoolWriter();
        coder.encode(w, value, tz);
        return hex(w.toByteArray());
    }

    /**
     * Encodes and decodes with the same offset, so the result shows how that offset comes back as
     * a zone suffix.
     */
    private static Object decode(ISO8601Coder coder, String value, Integer tz) {
        BytePoolWriter w = new BytePoolWriter();
        coder.encode(w, value, tz);
        return coder.decode(new BytePoolReader(w.toByteArray()), tz);
    }

    @Test
    public void stringValueAndTagRoundTrip() {
        StringValueCoder value = new StringValueCoder();
        assertEquals("hello", roundTrip(value, "hello", "00 00 00 09 68 65 6c 6c 6f"));
        assertEquals("caf\u00e9 \u20ac", roundTrip(value, "caf\u00e9 \u20ac",
                "00 00 00 0f 63 61 66 e9 20 5c 75 32 30 61 63"));
        assertEquals("C:\\users\\x", roundTrip(value, "C:\\users\\x",
                "00 00 00 10 43 3a 5c 75 5c 75 73 65 72 73 5c 78"));
        // The boolean constructor selects another layout, so the decoder must be built the same
        // way, as the pooled test below also does.
        assertEquals("name\u0100", roundTrip(new StringValueCoder(true), "name\u0100",
                "00 0a 6e 61 6d 65 5c 75 30 31 30 30"));
    }

    @Test
    public void unicodeValueIsPaddedToFourBytes() {
        UnicodeValueCoder coder = new UnicodeValueCoder();
        // Twelve bytes in all: the value is padded out to a multiple of four.
        assertEquals("h\u00e9\u20ac", roundTrip(coder, "h\u00e9\u20ac", "00 00 00 0a 00 68 00 e9 20 ac 00 00"));
    }

    @Test
    public void valuesFollowOneAnotherInOnePool() {
        // the padding skipped after a Unicode value must land on the next value
        BytePoolWriter w = new BytePoolWriter();
        new UnicodeValueCoder().encode(w, "a\u00e9\u20ac");
        new StringValueCoder(true).encode(w, "k");
        new StringValueCoder().encode(w, "v");
        BytePoolReader r = new BytePoolReader(w.toByteArray());
        assertEquals("a\u00e9\u20ac", new UnicodeValueCoder().decode(r));
        assertEquals("k", new StringValueCoder(true).decode(r));
        assertEquals("v", new StringValueCoder().decode(r));
        // Ending exactly at the array length shows that each decoder consumed what its encoder
        // wrote, padding included.
        assertEquals(w.toByteArray().length, r.getPosition());
    }

    @Test
    public void legacyCharacterIsOneByte() {
        LegacyCharacterCoder coder = new LegacyCharacterCoder();
        assertEquals("A", roundTrip(coder, "A", "41"));
        // A character the one-byte form can't hold is written as "_" and decodes as "_"; é fits in
        // one byte and round trips.
        assertEquals("_", roundTrip(coder, "\u20ac", "5f"));
        assertEquals("\u00e9", roundTrip(coder, "\u00e9", "e9"));
    }

    @Test
    public void schemaCodersMoveToUtcAndBack() {
        SchemaDateTimeCoder dateTime = new SchemaDateTimeCoder();
        // 3600000 ms is one hour, so 10:20:30.456 at +01:00 is stored as 09:20:30.456 UTC.
        // Decoding the same bytes with a null offset, just below, shows this.
        assertEquals("07 e8 01 0f 09 14 79 c8", encode(dateTime, "2024-01-15T10:20:30.456", 3600000));
        assertEquals("2024-01-15T10:20:30.456+01:00", decode(dateTime, "2024-01-15T10:20:30.456", 3600000));
        assertEquals("2024-01-15T09:20:30.456", dateTime.decode(new BytePoolReader(new byte[] {
                0x07, (byte) 0xe8, 0x01, 0x0f, 0x09, 0x14, 0x79, (byte) 0xc8 }), null));

        SchemaDateCoder date = new SchemaDateCoder();
        // 18000000 ms is five hours, so these bytes differ from the zero-offset ones, yet decoding
        // with the same offset gives back the original date.
        assertEquals("07 e8 01 0e 33 00 00 00", encode(date, "2024-01-15", 18000000));
        assertEquals("2024-01-15+05:00", decode(date, "2024-01-15", 18000000));
        assertEquals("07 e8 01 0f 20 00 00 00", encode(date, "2024-01-15", 0));
        assertEquals("2024-01-15Z", decode(date, "2024-01-15", 0));
        // null: no timezone
        assertEquals("07 e8 01 0f 20 00 00 00", encode(date, "2024-01-15", null));
        assertEquals("2024-01-15", decode(date, "2024-01-15", null));

        SchemaTimeCoder time = new SchemaTimeCoder();
        // -18000000 ms is minus five hours, so 23:30 at -05:00 falls on the next UTC day; decoding
        // with the offset still restores the original time.
        assertEquals("07 b2 01 02 04 1e 00 00", encode(time, "23:30:00", -18000000));
        assertEquals("23:30:00-05:00", decode(time, "23:30:00", -18000000));
    }

    @Test
    public void lexicalZoneIsIgnoredAndFractionScaled() {
        SchemaDateTimeCoder dateTime = new SchemaDateTimeCoder();
        // the Integer timezone is the only source of the offset
        assertEquals("07 e8 01 0f 09 14 79 c8", encode(dateTime, "2024-01-15T10:20:30.456-08:00", 3600000));
        // One fractional digit is read as tenths and printed with three digits. A fraction below a
        // millisecond is dropped, and a zero fraction is not printed at all.
        assertEquals("2024-01-15T10:20:30.400Z", decode(dateTime, "2024-01-15T10:20:30.4Z", 0));
        assertEquals("2024-01-15T10:20:30", decode(dateTime, "2024-01-15T10:20:30.0001", null));
        // -1800000 ms is minus 30 minutes, printed as a sign with a zero hour.
        assertEquals("-00:30", ISO8601Coder.appendTimeZone("", -1800000));
    }

    @Test
    public void malformedValuesAreRejected() {
        // Rejected: a two-digit year, slashes, a one-digit month, trailing text, and an
        // out-of-range month and day.
        String[] bad = { "24-01-15", "2024/01/15", "2024-1-15", "2024-01-15junk", "2024-13-45" };
        for (String s : bad)
            try {
                encode(new SchemaDateCoder(), s, 0);
                throw new AssertionError(s);
            } catch (IllegalArgumentException expected) {
            }
        // Rejected: missing seconds, a dot with no digits, a one-digit zone hour, a trailing
        // space, and hour 25.
        String[] badTimes = { "23:30", "23:30:00.", "23:30:00+5", "23:30:00 ", "25:00:00" };
        for (String s : badTimes)
            try {
                encode(new SchemaTimeCoder(), s, 0);
                throw new AssertionError(s);
            } catch (IllegalArgumentException expected) {
            }
        try {
            // Any character other than T between the date and the time is refused.
            encode(new SchemaDateTimeCoder(), "2024-01-15X10:20:30", 0);
            throw new AssertionError("no T");
        } catch (IllegalArgumentException expected) {
        }
    }

}
