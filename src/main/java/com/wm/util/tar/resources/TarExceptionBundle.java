package com.wm.util.tar.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Message texts of the tar archiver, keyed by decimal strings of the codes 9501 to 9503, each
 * paired with its constant in contents below.
 */
public class TarExceptionBundle extends B2BListResourceBundle {

    // create: the source directory is missing
    public static final String TARGET_1 = String.valueOf(9501);
    // create: the source is not a directory
    public static final String TARGET_2 = String.valueOf(9502);
    // extract: the target is not a directory
    public static final String TARGET_3 = String.valueOf(9503);

    public int getFacility() {
        return 64;
    }

    protected Object[][] getContents() {
        return contents;
    }

    static final Object[][] contents = {
            { TARGET_1, "Source directory does not exist" },
            { TARGET_2, "Source is not a directory" },
            { TARGET_3, "Target is not a directory" },
    };
}
