package com.wm.net;

import com.wm.util.B2BListResourceBundle;

/**
 * An FTP client failure whose message is the text of a key in a message bundle (FtpExceptionBundle),
 * formatted with the given arguments. It is not an IOException, so the FTP code that turns
 * IOExceptions into its own messages leaves it as it is.
 */
public class ftpCException extends Exception
{
    public ftpCException(Class bundleClass, String key, String defaultMsg, Object... args)
    {
        super(message(bundleClass, key, defaultMsg, args));
    }

    /** The bundle's text, or defaultMsg when the bundle has no such key and defaultMsg is set. */
    static String message(Class bundleClass, String key, String defaultMsg, Object[] args)
    {
        String text = B2BListResourceBundle.getMessage(bundleClass, key, args);
        if (text.equals(key) && defaultMsg != null && defaultMsg.length() > 0)
        {
            return defaultMsg;
        }
        return text;
    }
}
