package com.wm.passman.encryption;

import com.wm.passman.PasswordManagerException;

/**
 * Thrown when a password cannot be encrypted or decrypted, or an encryption code is unknown.
 */
public class EncryptionException extends PasswordManagerException
{
    public EncryptionException (String inCode, String inBundleName, String[] inArgs, String inDefaultText)
    {
        super (inCode, inBundleName, inArgs, inDefaultText);
    }

    public EncryptionException (Throwable inCause)
    {
        super (inCause);
    }
}
