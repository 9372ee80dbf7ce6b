package com.wm.passman.masterpw;

import com.wm.passman.PasswordManagerException;

/**
 * Thrown when the master password cannot be loaded, saved or reset.
 */
public class MasterPasswordException extends PasswordManagerException
{
    public MasterPasswordException (String inCode, String inBundleName, String[] inArgs, String inDefaultText)
    {
        super (inCode, inBundleName, inArgs, inDefaultText);
    }

    public MasterPasswordException (Throwable inCause)
    {
        super (inCause);
    }
}
