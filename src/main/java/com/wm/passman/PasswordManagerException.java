package com.wm.passman;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Base of the password manager exceptions. The message is the text found under the code in the
 * named bundle, formatted with the arguments placed from {2} on (the exception bundle's
 * placeholders start there); {0} is the code and {1} the bundle name. A missing bundle or key
 * gives the default text.
 */
public class PasswordManagerException extends Exception
{
    public PasswordManagerException (String inCode, String inBundleName, String[] inArgs, String inDefaultText)
    {
        super (formatMessage (inCode, inBundleName, inArgs, inDefaultText));
    }

    public PasswordManagerException (Throwable inCause)
    {
        super (inCause);
    }

    private static String formatMessage (String inCode, String inBundleName, String[] inArgs, String inDefaultText)
    {
        String text;
        try
        {
            text = ResourceBundle.getBundle (inBundleName).getString (inCode);
        }
        catch (MissingResourceException | NullPointerException e)
        {
            return inDefaultText;
        }
        int count = (inArgs == null) ? 0 : inArgs.length;
        Object[] params = new Object[count + 2];
        params[0] = inCode;
        params[1] = inBundleName;
        for (int i = 0; i < count; i++)
            params[i + 2] = inArgs[i];
        return MessageFormat.format (text, params);
    }
}
