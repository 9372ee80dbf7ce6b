package com.wm.passman.masterpw;

/**
 * Thrown when a new master password is refused (empty, current or recently used).
 */
public class PasswordValidationException extends MasterPasswordException
{
    public PasswordValidationException (String inCode, String inBundleName, String[] inArgs, String inDefaultText)
    {
        super (inCode, inBundleName, inArgs, inDefaultText);
    }
}
