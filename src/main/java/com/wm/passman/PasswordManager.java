/*
 * Declares storing, looking up and removing passwords by handle, each failing with
 * PasswordManagerException.
 */
package com.wm.passman;

import com.wm.util.security.WmSecureString;

/**
 * Stores and retrieves passwords under handles.
 */
public interface PasswordManager
{
    public WmSecureString retrievePassword (String inHandle) throws PasswordManagerException;

    public boolean storePassword (String inHandle, WmSecureString inPassword) throws PasswordManagerException;

    /**
     * Also records an encryption code with the password, which retrieveEncryptionCode reads back.
     */
    public boolean storePassword (String inHandle, WmSecureString inPassword, String inEncryptionCode)
        throws PasswordManagerException;

    public String retrieveEncryptionCode (String inHandle) throws PasswordManagerException;

    public boolean removePassword (String inHandle) throws PasswordManagerException;
}
