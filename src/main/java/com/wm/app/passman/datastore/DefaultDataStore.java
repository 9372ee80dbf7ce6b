package com.wm.app.passman.datastore;

import com.wm.app.passman.util.PassmanBasicData;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataPortable;
import com.wm.passman.datastore.DataStorageException;
import com.wm.passman.datastore.DataStoreTransactionException;

/**
 * File based implementation of DataStore.
 */

public class DefaultDataStore extends IDataStore {

    /**
     * In-memory image of the file, loaded on first use by any public operation and then kept for
     * the life of this object.
     */
    private IData _data;
    /**
     * Snapshot taken by beginTransaction. Non-null means a transaction is open; commit discards it
     * and rollback makes it the live data again.
     */
    private IData _buData;

    public DefaultDataStore() {
        super();
    }
    
    /**
     * Retrieve the object from the data store for the specified
     * handle (key)
     * @param inHandle(String) the key
     * @return Object if found, null otherwise
     */
    public synchronized Object retrieve(String inHandle)
    throws DataStorageException {
        _logger.log(IDataStore.MAJOR_MSG_CODE, 1, 6, 
            "retrieve handle(" + inHandle + ")", 
            new String[] {inHandle});
        // A missing file is not an error here; readFile then returns the empty map from
        // getDefaultData.
        if (_data == null) {
            _data = readFile();
        }
        IDataCursor csr = _data.getCursor();
        Object returnObj = get(csr, inHandle);
        csr.destroy();
        return returnObj;
    }

    /**
     * Store the object (IDataPortable) to the data store with the
     * specified handle (key).
     * @param inHandle(String) the key
     * @param inObj(IDataPortable) the object
     */
    public synchronized void store(String inHandle, IDataPortable inObj)
    throws DataStorageException {
        _logger.log(IDataStore.MAJOR_MSG_CODE, 2, 6,
            "store handle(" + inHandle + ")", 
            new String[] {inHandle});
        if (_data == null) {
            _data = readFile();
        }
        IDataCursor csr = _data.getCursor();
        store(csr, inHandle, inObj);
        csr.destroy();
        // The whole map is rewritten to the file on every call, also while a transaction is open.
        saveToFile(_data);
    }

    /**
     * Remove the object from the data store for the specified
     * handle (key)
     * @param inHandle(String) the key
     * @return Object (the object that was removed) if found, 
     *               null otherwise
     */
    public synchronized Object remove(String inHandle)
    throws DataStorageException {
        _logger.log(IDataStore.MAJOR_MSG_CODE, 3, 6,
            "remove handle(" + inHandle + ")", 
            new String[] {inHandle});
        if (_data == null) {
            _data = readFile();
        }
        IDataCursor csr = _data.getCursor();
        Object returnObj = delete(csr, inHandle);
        csr.destroy();
        saveToFile(_data);
        return returnObj;
    }

    /**
     * Return a String array of handles (or keys) in the data store.
     */
    public synchronized String[] listHandles() throws DataStorageException {
        _logger.log(IDataStore.MAJOR_MSG_CODE, 3, 6,
            "enter listHandles()");
        if (_data == null) {
            _data = readFile();
        }
        IDataCursor csr = _data.getCursor();
        String[] handles = getKeys(csr);
        csr.destroy();
        return handles;
    }

    public synchronized void beginTransaction()
    throws DataStoreTransactionException, DataStorageException {
        // Transactions do not nest: a second begin fails until commit or rollback clears the
        // snapshot.
        if (_buData != null) {
            throw new DataStoreTransactionException(
                "BAP.0103.00012", 
                EXCP_MSG_BUNDLE,
                new String[] {},
                "transaction in progress");
        }
        // The snapshot gets every top-level entry of _data, which is loaded first if no operation
        // has loaded it yet.
        if (_data == null) {
            _data = readFile();
        }
        _buData = PassmanBasicData.create();
        if (_data != null) {
            copyIData(_data, _buData);
        }
    }

    public synchronized void commitTransaction()
    throws DataStoreTransactionException, DataStorageException {
        if (_buData == null) {
            throw new DataStoreTransactionException(
                "BAP.0103.00013",
                EXCP_MSG_BUNDLE,
                new String[] {},
                "can't commit, transaction not in " +
                "progress");
        }
        // Clearing the snapshot ends the transaction; the current data is then written out once
        // more.
        _buData = null;
        saveToFile(_data);
    }

    public synchronized void rollbackTransaction()
    throws DataStoreTransactionException, DataStorageException {
        if (_buData == null) {
            throw new DataStoreTransactionException(
                "BAP.0103.00014",
                EXCP_MSG_BUNDLE,
                new String[] {},
                "can't rollback, transaction not " +
                "in progress");
        }
        // The snapshot becomes the live map and is persisted, so the file matches the state at
        // beginTransaction.
        _data = _buData;
        _buData = null;
        saveToFile(_data);
    }

    private void copyIData(IData inSrc, IData inDest) {
        IDataCursor srcCsr = inSrc.getCursor();
        IDataCursor destCsr = inDest.getCursor();
        copy(srcCsr, destCsr);
        srcCsr.destroy();
        destCsr.destroy();
    }

    /**
     * A store with no file on disk starts from this empty map.
     */
    protected IData getDefaultData() {
        return PassmanBasicData.create();
    }

}
