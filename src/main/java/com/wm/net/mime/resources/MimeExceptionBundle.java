/*
 * Maps MIME error keys to message texts for a list-based resource bundle. Each public constant
 * holds the decimal string of a number from 9401 to 9415. The contents table pairs each key with
 * its text, and some texts have a {0} slot for an argument. getContents hands that table to the
 * inherited bundle lookup, and getFacility reports a fixed value.
 */
package com.wm.net.mime.resources;

import com.wm.util.B2BListResourceBundle;

public class MimeExceptionBundle extends B2BListResourceBundle {

    /**
     * String.valueOf makes these run-time values, not compile-time constants, so they are set in
     * textual order when the class initializes; for example CONTENT_DOES_NOT_MATCH becomes "9401".
     */
    public static final String CONTENT_DOES_NOT_MATCH = String.valueOf(9401);
    public static final String INVALID_INPUT_STREAM = String.valueOf(9402);
    public static final String COULD_NOT_PARSE_STREAM = String.valueOf(9403);
    public static final String UNKNOWN_CONTENT = String.valueOf(9404);
    public static final String BAD_STREAM = String.valueOf(9405);
    public static final String INVALID_CONTENT_TYPE = String.valueOf(9406);
    public static final String NULL_DATA_KEY = String.valueOf(9407);
    public static final String CONTENT_TYPE_NULL_MISSING = String.valueOf(9408);
    public static final String INVALID_BODY_PART = String.valueOf(9409);
    public static final String INVALID_OBJECT = String.valueOf(9410);
    public static final String INPUT_DATA_BAD = String.valueOf(9411);
    public static final String COULD_NOT_GET_CONTENT = String.valueOf(9412);
    public static final String NULL_MIME_OBJECT = String.valueOf(9413);
    public static final String NO_DATA_BUFFER = String.valueOf(9414);
    public static final String INVALID_ENCODING = String.valueOf(9415);

    /**
     * Returns the same fixed value as FtpExceptionBundle.
     */
    public int getFacility() {
        return 64;
    }

    protected Object[][] getContents() {
        return contents;
    }

    /**
     * This must stay after the key constants: static fields initialize from top to bottom, and if
     * this table came first, every key would still be null when the table was built.
     */
    static final Object[][] contents = {
            { CONTENT_DOES_NOT_MATCH , "Content does not match the content type: {0}"} ,
            { INVALID_INPUT_STREAM , "Invalid input stream"},
            { COULD_NOT_PARSE_STREAM , "Could not parse input stream"},
            { UNKNOWN_CONTENT , "unknown content {0}"},
            { BAD_STREAM , "Bad stream"},
            { INVALID_CONTENT_TYPE , "Invalid Content-Type header"},
            { NULL_DATA_KEY , "Data key is null"},
            { CONTENT_TYPE_NULL_MISSING , "Content Type is invalid or missing"},
            { INVALID_BODY_PART , "Invalid body part"},
            { INVALID_OBJECT , "Invalid Object: {0}"},
            { INPUT_DATA_BAD , "InputData not in recognizable format"},
            { COULD_NOT_GET_CONTENT, "Could not retrieve content from input"},
            { NULL_MIME_OBJECT, "Null mime object received"},
            { NO_DATA_BUFFER, "No data in buffer!"},
            { INVALID_ENCODING, "Encoding {0} is not supported"},
    };
}
