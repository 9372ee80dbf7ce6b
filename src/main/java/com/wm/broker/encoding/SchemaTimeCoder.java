/*
 * Converts between an HH:mm:ss time string and the broker date form. encode parses only the time,
 * starting at index 0, into a timespace and passes it to encodeDateTime. decode formats the time
 * of day of the decoded Calendar and adds a zone suffix when a timezone is given.
 */
package com.wm.broker.encoding;

import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class SchemaTimeCoder extends ISO8601Coder {

    private static final String LONG_TFSTR = "HH:mm:ss.SSS";
    private static final String TFSTR = "HH:mm:ss";
    private static final String DEFAULT = createDateFormatter(TFSTR).format(new Date());

    public SchemaTimeCoder() {
        super(DEFAULT);
    }

    @Override
    public void encode(BytePoolWriter writer, Object data, Integer timezone) {
        String time = (String) data;
        int[] timespace = new int[7];
        parseTimeInUTC(time, 0, timespace);
        encodeDateTime(writer, timespace, timezone);
    }

    @Override
    public Object decode(BytePoolReader reader, Integer timezone) {
        Calendar calendar = _decode(reader);
        if (timezone != null)
            applyRawOffset(calendar, timezone);
        // The long pattern is chosen only when milliseconds are non-zero, so 08:15:00.000 prints
        // as 08:15:00.
        String dfstr = calendar.get(Calendar.MILLISECOND) > 0 ? LONG_TFSTR : TFSTR;
        DateFormat df = createDateFormatter(dfstr); // a new instance per call, so no formatter is shared
        String time = null;
        synchronized (df) {
            time = df.format(calendar.getTime());
        }
        if (timezone != null)
            time = appendTimeZone(time, timezone);
        return time;
    }

    @Override
    protected String format(Calendar time) {
        // Unlike decode, this keeps milliseconds even when they are zero, for example
        // 08:15:00.000.
        return createDateFormatter(LONG_TFSTR).format(time.getTime()); // we never need to be synchronized here!
    }

}
