package com.wm.util.queue.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Message texts of the persistent queue, keyed by decimal strings of the codes 9601 to 9603; {0}
 * is the cause.
 */
public class QueueExceptionBundle extends B2BListResourceBundle {

    public static final String QUEUE_FAILED_TRANS = String.valueOf(9601);
    public static final String QUEUE_UNABLE_TO_READ = String.valueOf(9602);
    public static final String QUEUE_CHECK_POINT = String.valueOf(9603);

    public int getFacility() {
        return 67;
    }

    protected Object[][] getContents() {
        return contents;
    }

    static final Object[][] contents = {
            { QUEUE_FAILED_TRANS, "Queue transaction failed: {0}" },
            { QUEUE_UNABLE_TO_READ, "Unable to read queue item: {0}" },
            { QUEUE_CHECK_POINT, "Queue checkpoint failed: {0}" },
    };
}
