package com.wm.passman.datastore;

/**
 * Thrown when a data store transaction cannot begin, commit or roll back.
 */
public class DataStoreTransactionException extends DataStorageException
{
    public DataStoreTransactionException (String inCode, String inBundleName, String[] inArgs, String inDefaultText)
    {
        super (inCode, inBundleName, inArgs, inDefaultText);
    }

    public DataStoreTransactionException (Throwable inCause)
    {
        super (inCause);
    }
}
