package com.wm.passman.encryption;

import com.wm.passman.util.Logger;
import com.wm.util.security.WmSecureString;

/**
 * Encrypts and decrypts passwords; the code names it in the password manager.
 */
public interface Encryptor
{
    public String getCode ();

    public void setLogger (Logger inLogger);

    public byte[] encrypt (WmSecureString inText, WmSecureString inKey) throws EncryptionException;

    public WmSecureString decrypt (byte[] inData, WmSecureString inKey) throws EncryptionException;
}
