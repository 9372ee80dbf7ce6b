/*
 * Maps each code key to its message text; B2BListResourceBundle.getMessage fills a {0} only when
 * arguments are given.
 */
package com.wm.net.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Message texts of the HTTP client (NetURLConnection), keyed by decimal strings of the codes 9201
 * to 9204.
 */
public class NetExceptionBundle extends B2BListResourceBundle {

    /**
     * Keys are decimal strings such as "9201", matching the first column of contents.
     */
    public static final String AUTH_REQUIRED = String.valueOf(9201);
    public static final String SERVER_ERROR = String.valueOf(9202);
    public static final String MAX_REDIRECTS = String.valueOf(9203);
    public static final String SSL_NOT_AVAILABLE = String.valueOf(9204);

    public int getFacility() {
        return 64;
    }

    protected Object[][] getContents() {
        return contents;
    }

    /**
     * Key and text pairs as ListResourceBundle reads them; an absent key makes getMessage return
     * the key itself.
     */
    static final Object[][] contents = {
            { AUTH_REQUIRED, "Authentication required: {0}" },
            { SERVER_ERROR, "Server error: {0}" },
            { MAX_REDIRECTS, "Maximum number of redirects ({0}) exceeded" },
            { SSL_NOT_AVAILABLE, "SSL is not available" },
    };
}
