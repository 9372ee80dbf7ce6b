package com.wm.broker.encoding;

import com.wm.broker.coder.BrokerBaseTypeCoder;
import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

// -----------------------------------------------------------------------------
// Base of the XML Schema date, time and dateTime coders. A lexical value is
// parsed into a time space { year, month (1-12), day, hour, minute, second,
// millisecond } and sent as 8 bytes in UTC:
//   int16 year, byte month, byte day, byte hour (low 5 bits), byte minute,
//   int16 second << 10 | millisecond
// The timezone is a raw offset in milliseconds given by the caller; a zone
// written in the lexical value is read over and ignored.
// -----------------------------------------------------------------------------

public abstract class ISO8601Coder extends BrokerBaseTypeCoder {

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    private static final int WIRE_SIZE = 8;

    protected ISO8601Coder(String defaultValue) {
        super(defaultValue, WIRE_SIZE);
    }

    public abstract void encode(BytePoolWriter writer, Object data, Integer timezone);

    public abstract Object decode(BytePoolReader reader, Integer timezone);

    protected abstract String format(Calendar calendar);

    // -------------------------------------------------------------------------
    // A formatter that writes the fields of a UTC calendar as they are.
    // -------------------------------------------------------------------------

    protected static DateFormat createDateFormatter(String pattern) {
        DateFormat df = new SimpleDateFormat(pattern, Locale.ROOT);
        df.setTimeZone(UTC);
        return df;
    }

    // -------------------------------------------------------------------------
    // Parses [-]yyyy-MM-dd at offset into timespace[0..2]; returns the offset
    // after the date.
    // -------------------------------------------------------------------------

    protected static int parseDateInUTC(String s, int offset, int[] timespace) {
        int i = offset;
        boolean negative = i < s.length() && s.charAt(i) == '-';
        if (negative)
            i++;
        int end = i;
        while (end < s.length() && Character.isDigit(s.charAt(end)))
            end++;
        if (end - i < 4)
            throw invalid(s);
        timespace[0] = digits(s, i, end - i);
        if (negative)
            timespace[0] = -timespace[0];
        i = expect(s, end, '-');
        timespace[1] = digits(s, i, 2);
        i = expect(s, i + 2, '-');
        timespace[2] = digits(s, i, 2);
        i += 2;
        // after the day: the end of the text, a zone, or T and a time
        if (i < s.length() && "Z+-".indexOf(s.charAt(i)) < 0 && !(s.charAt(i) == 'T' && i + 1 < s.length()))
            throw invalid(s);
        return i;
    }

    // -------------------------------------------------------------------------
    // Parses HH:mm:ss[.fraction][Z|(+|-)hh:mm] at offset into timespace[3..6];
    // returns the offset after it.
    // -------------------------------------------------------------------------

    protected static int parseTimeInUTC(String s, int offset, int[] timespace) {
        timespace[3] = digits(s, offset, 2);
        int i = expect(s, offset + 2, ':');
        timespace[4] = digits(s, i, 2);
        i = expect(s, i + 2, ':');
        timespace[5] = digits(s, i, 2);
        i += 2;
        timespace[6] = 0;
        if (i < s.length() && s.charAt(i) == '.') {
            int start = ++i;
            while (i < s.length() && Character.isDigit(s.charAt(i)))
                i++;
            if (i == start)
                throw invalid(s);
            String fraction = (s.substring(start, Math.min(i, start + 3)) + "00").substring(0, 3);
            timespace[6] = Integer.parseInt(fraction);
        }
        if (i < s.length() && s.charAt(i) == 'Z')
            i++;
        else if (i < s.length() && (s.charAt(i) == '+' || s.charAt(i) == '-')) {
            digits(s, i + 1, 2);
            digits(s, expect(s, i + 3, ':'), 2);
            i += 6;
        }
        if (i != s.length())
            throw invalid(s);
        return i;
    }

    protected static Calendar computeCalendarInUTC(int[] timespace) {
        Calendar calendar = new GregorianCalendar(UTC, Locale.ROOT);
        calendar.setLenient(false);   // out-of-range fields are refused, not rolled over
        calendar.clear();
        calendar.set(timespace[0], timespace[1] - 1, timespace[2], timespace[3], timespace[4], timespace[5]);
        calendar.set(Calendar.MILLISECOND, timespace[6]);
        return calendar;
    }

    // -------------------------------------------------------------------------
    // Writes the 8 bytes of a time space, moved to UTC by the timezone. A time
    // without a date (year, month and day 0) is taken on 1970-01-01.
    // -------------------------------------------------------------------------

    protected static void encodeDateTime(BytePoolWriter writer, int[] timespace, Integer timezone) {
        int[] ts = timespace;
        if (ts[0] == 0 && ts[1] == 0 && ts[2] == 0) {
            ts = timespace.clone();
            ts[0] = 1970;
            ts[1] = 1;
            ts[2] = 1;
        }
        Calendar calendar = computeCalendarInUTC(ts);
        if (timezone != null)
            calendar.add(Calendar.MILLISECOND, -timezone);
        writer.writeShort(calendar.get(Calendar.YEAR));
        writer.writeByte(calendar.get(Calendar.MONTH) + 1);
        writer.writeByte(calendar.get(Calendar.DAY_OF_MONTH));
        writer.writeByte(calendar.get(Calendar.HOUR_OF_DAY) & 0x1F);
        writer.writeByte(calendar.get(Calendar.MINUTE));
        writer.writeShort(calendar.get(Calendar.SECOND) << 10 | calendar.get(Calendar.MILLISECOND));
    }

    // -------------------------------------------------------------------------
    // Reads the 8 bytes back into a UTC calendar.
    // -------------------------------------------------------------------------

    protected static Calendar _decode(BytePoolReader reader) {
        int[] ts = new int[7];
        ts[0] = reader.readShort();
        ts[1] = reader.readByte();
        ts[2] = reader.readByte();
        ts[3] = reader.readByte() & 0x1F;
        ts[4] = reader.readByte();
        int seconds = reader.readShort() & 0xFFFF;
        ts[5] = seconds >> 10;
        ts[6] = seconds & 0x3FF;
        return computeCalendarInUTC(ts);
    }

    protected static void applyRawOffset(Calendar calendar, int timezone) {
        calendar.add(Calendar.MILLISECOND, timezone);
    }

    protected static String appendTimeZone(String value, int timezone) {
        if (timezone == 0)
            return value + "Z";
        int minutes = Math.abs(timezone) / 60000;
        return String.format(Locale.ROOT, "%s%c%02d:%02d", value, timezone < 0 ? '-' : '+', minutes / 60, minutes % 60);
    }

    // .................................................................
    // Private methods
    // .................................................................

    private static int digits(String s, int offset, int count) {
        if (offset + count > s.length())
            throw invalid(s);
        int value = 0;
        for (int i = offset; i < offset + count; i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9')
                throw invalid(s);
            value = value * 10 + (c - '0');
        }
        return value;
    }

    private static int expect(String s, int offset, char c) {
        if (offset >= s.length() || s.charAt(offset) != c)
            throw invalid(s);
        return offset + 1;
    }

    private static IllegalArgumentException invalid(String s) {
        return new IllegalArgumentException("Invalid ISO 8601 value: \"" + s + "\"");
    }

}
