package com.wm.util.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Message texts of the util classes. Each key constant is its own key in contents.
 */
public class UtilExceptionBundle extends B2BListResourceBundle {

    public static final String RESV_DATAINUSE_GT_DATARESERVED = "RESV_DATAINUSE_GT_DATARESERVED";

    public int getFacility() {
        return 64;
    }

    protected Object[][] getContents() {
        return contents;
    }

    static final Object[][] contents = {
            { RESV_DATAINUSE_GT_DATARESERVED, "Data written exceeds the reserved temporary space" },
    };
}
