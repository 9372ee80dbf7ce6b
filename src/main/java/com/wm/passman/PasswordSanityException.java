package com.wm.passman;

/**
 * Thrown when an operation is refused because the sanity check of the password store failed.
 */
public class PasswordSanityException extends PasswordManagerException
{
    public PasswordSanityException (String inCode, String inBundleName, String[] inArgs, String inDefaultText)
    {
        super (inCode, inBundleName, inArgs, inDefaultText);
    }
}
