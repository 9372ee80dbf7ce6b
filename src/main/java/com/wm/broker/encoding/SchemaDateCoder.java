/*
 * Converts between a yyyy-MM-dd date string and an eight-byte packed broker form using the
 * ISO8601Coder helpers. encode parses the text into a seven-slot timespace, builds a UTC Calendar,
 * shifts it back by the optional timezone in milliseconds, and writes year, month, day, hour,
 * minute and a packed seconds word. decode rebuilds a Calendar, applies the offset, formats only
 * the date part and appends the zone when one is given.
 */
package com.wm.broker.encoding;

import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class SchemaDateCoder extends ISO8601Coder {

    private static final String DFSTR = "yyyy-MM-dd";
    /**
     * Evaluated once when the class loads, so the default is the load date, not the date of each
     * use.
     */
    private static final String DEFAULT = createDateFormatter(DFSTR).format(new Date());

    public SchemaDateCoder() {
        super(DEFAULT);
    }

    @Override
    public void encode(BytePoolWriter writer, Object data, Integer timezone) {
        int[] timespace = new int[7];
        parseDateInUTC((String) data, 0, timespace);
        Calendar calendar = computeCalendarInUTC(timespace);
        if (timezone != null)
            calendar.add(Calendar.MILLISECOND, -timezone);
        short year = (short) calendar.get(Calendar.YEAR);
        byte month = (byte) calendar.get(Calendar.MONTH);
        ++month; // Calendar months are zero-based
        byte days = (byte) calendar.get(Calendar.DAY_OF_MONTH);
        byte hours = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        byte minutes = (byte) calendar.get(Calendar.MINUTE);
        short seconds = (byte) calendar.get(Calendar.SECOND);
        short milliSeconds = (short) calendar.get(Calendar.MILLISECOND);
        // Hours 0 to 23 fit in the low five bits, and bit 0x20 is then set in the same byte as a
        // flag, so hour 14 is written as 0x2E.
        hours = (byte) (hours & 0x1F);
        hours = (byte) (hours | 0x20);
        // Seconds go into the top six bits and milliseconds, which are always below 1024, into the
        // low ten bits, so 30 s 250 ms becomes 0x7800 | 0xFA = 0x78FA.
        seconds = (short) (seconds << 10 & 0x0FC00);
        seconds = (short) (seconds | milliSeconds);
        writer.writeShort(year);
        writer.writeByte(month);
        writer.writeByte(days);
        writer.writeByte(hours);
        writer.writeByte(minutes);
        writer.writeShort(seconds);
    }

    @Override
    public Object decode(BytePoolReader reader, Integer timezone) {
        Calendar calendar = _decode(reader);
        if (timezone != null)
            applyRawOffset(calendar, timezone);
        DateFormat df = createDateFormatter(DFSTR); // a new instance per call, so no formatter is shared
        String date = null;
        synchronized (df) {
            date = df.format(calendar.getTime());
        }
        if (timezone != null)
            date = appendTimeZone(date, timezone);
        return date;
    }

    @Override
    protected String format(Calendar date) {
        return createDateFormatter(DFSTR).format(date.getTime()); // we never need to be synchronized here!
    }

}
