package com.wm.g11n.text;

import java.text.ParseException;

/**
 * A ParseException that also carries an error code telling what went wrong
 * (for NumberUtils: 1 bad character, 3 doubled grouping separator, 4 sign,
 * 5 exponent, 6 out of range for the type, 7 fraction in strict mode,
 * 100 internal).
 */
public class gParseException extends ParseException
{
    private final int errorCode;

    public gParseException(int code, String text, int offset)
    {
        super(text, offset);
        errorCode = code;
    }

    public int getErrorCode()
    {
        return errorCode;
    }
}
