package com.wm.util.queue.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Message text of a conditional write whose lock stamp no longer matches (code 9621).
 */
public class ValuesHashNoLockExceptionBundle extends B2BListResourceBundle {

    public static final String VH_DATA_IS_STALE = String.valueOf(9621);

    public int getFacility() {
        return 67;
    }

    protected Object[][] getContents() {
        return contents;
    }

    static final Object[][] contents = {
            { VH_DATA_IS_STALE, "Data is stale: the lock stamp does not match" },
    };
}
