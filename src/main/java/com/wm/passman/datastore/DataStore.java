package com.wm.passman.datastore;

import com.wm.data.IDataPortable;
import com.wm.passman.util.Logger;

/**
 * Keeps password entries under handles, with transactions around groups of changes.
 */
public interface DataStore
{
    public void setLogger (Logger inLogger);

    public void beginTransaction () throws DataStoreTransactionException, DataStorageException;

    public void commitTransaction () throws DataStoreTransactionException, DataStorageException;

    public void rollbackTransaction () throws DataStoreTransactionException, DataStorageException;

    public String[] listHandles () throws DataStorageException;

    /** Removes the entry; gives the previous value, or null when there was none. */
    public Object remove (String inHandle) throws DataStorageException;

    public void store (String inHandle, IDataPortable inObject) throws DataStorageException;

    public Object retrieve (String inHandle) throws DataStorageException;
}
