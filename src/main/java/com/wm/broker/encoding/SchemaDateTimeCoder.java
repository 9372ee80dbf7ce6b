/*
 * Converts between a yyyy-MM-ddTHH:mm:ss string and the broker date form using the ISO8601Coder
 * helpers. encode parses the date, then the time, into one timespace and hands it to
 * encodeDateTime. decode formats a decoded Calendar back to text and adds a zone suffix when a
 * timezone is given.
 */
package com.wm.broker.encoding;

import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class SchemaDateTimeCoder extends ISO8601Coder {

    private static final String LONG_DTFSTR = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    private static final String DTFSTR = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String DEFAULT = createDateFormatter(DTFSTR).format(new Date());

    public SchemaDateTimeCoder() {
        super(DEFAULT);
    }

    @Override
    public void encode(BytePoolWriter writer, Object data, Integer timezone) {
        int[] timespace = new int[7];
        int dateOffset = parseDateInUTC((String) data, 0, timespace);
        // Time parsing starts one character past the offset returned by the date parse, which
        // skips the separator between date and time.
        parseTimeInUTC((String) data, dateOffset + 1, timespace);
        encodeDateTime(writer, timespace, timezone);
    }

    @Override
    public Object decode(BytePoolReader reader, Integer timezone) {
        Calendar calendar = _decode(reader);
        if (timezone != null)
            applyRawOffset(calendar, timezone);
        // Milliseconds are printed only when they are non-zero, so 12:00:00.000 gives ...T12:00:00
        // while 12:00:00.005 gives ...T12:00:00.005.
        String dfstr = calendar.get(Calendar.MILLISECOND) > 0 ? LONG_DTFSTR : DTFSTR;
        DateFormat df = createDateFormatter(dfstr); // a new instance per call, so no formatter is shared
        String dateTime = null;
        synchronized (df) {
            dateTime = df.format(calendar.getTime());
        }
        if (timezone != null)
            dateTime = appendTimeZone(dateTime, timezone);
        return dateTime;
    }

    @Override
    protected String format(Calendar date) {
        return createDateFormatter(LONG_DTFSTR).format(date.getTime()); // we never need to be synchronized here!
    }

}
