package com.wm.util.queue.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Message texts of the values hash stores, keyed by decimal strings of the codes 9611 to 9613;
 * {0} is the database URL.
 */
public class ValuesHashExceptionBundle extends B2BListResourceBundle {

    public static final String VH_INVALID_TABLE_NAME = String.valueOf(9611);
    public static final String VH_NULL_TABLE_NAME = String.valueOf(9612);
    public static final String VH_DB_DISABLED = String.valueOf(9613);

    public int getFacility() {
        return 67;
    }

    protected Object[][] getContents() {
        return contents;
    }

    static final Object[][] contents = {
            { VH_INVALID_TABLE_NAME, "Invalid table name" },
            { VH_NULL_TABLE_NAME, "Table name is null or empty" },
            { VH_DB_DISABLED, "Database {0} is disabled" },
    };
}
