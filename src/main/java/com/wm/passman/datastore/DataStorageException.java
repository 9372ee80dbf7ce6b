package com.wm.passman.datastore;

import com.wm.passman.PasswordManagerException;

/**
 * Thrown when the password data store cannot be read or written.
 */
public class DataStorageException extends PasswordManagerException
{
    public DataStorageException (String inCode, String inBundleName, String[] inArgs, String inDefaultText)
    {
        super (inCode, inBundleName, inArgs, inDefaultText);
    }

    public DataStorageException (Throwable inCause)
    {
        super (inCause);
    }
}
