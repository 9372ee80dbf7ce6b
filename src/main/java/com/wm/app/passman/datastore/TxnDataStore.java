/*
 * Keeps the store in a transactional IData that fetchData loads lazily from the file. Every keyed
 * operation is wrapped by runTransaction. If an explicit transaction is open, the operation uses
 * the shared cursor held in _cursor. Otherwise it starts, commits and releases a short transaction
 * of its own and, for writes, saves at once. Changes made inside an explicit transaction reach the
 * file only when commitTransaction converts the map with fromTData and saves it; rollback aborts
 * without saving. Public methods are synchronized, so the fields change under one lock.
 */
package com.wm.app.passman.datastore;

import com.wm.app.passman.util.PassmanBasicData;
import com.wm.data.DataCursorEmulator;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataPortable;
import com.wm.data.IDataSharedCursor;
import com.wm.passman.datastore.DataStorageException;
import com.wm.passman.datastore.DataStoreTransactionException;
import com.wm.txn.ITransaction;
import com.wm.txn.TransactionException;
import com.wm.util.data.TxnData;

public class TxnDataStore extends IDataStore {

    /**
     * Transactional map; it stays null until the first fetchData.
     */
    private IData _data;
    /**
     * Non-null exactly while an explicit transaction is open, which is all inTransaction checks.
     */
    private ITransaction _txn;
    /**
     * Shared cursor that owns the explicit transaction; it is destroyed at commit or rollback.
     */
    private IDataSharedCursor _cursor;

    public TxnDataStore() {
        super();
    }

    public synchronized void beginTransaction()
    throws DataStoreTransactionException, DataStorageException {
        if (inTransaction()) {
            throw new DataStoreTransactionException(
                "BAP.0103.00012", 
                EXCP_MSG_BUNDLE,
                new String[] {},
                "transaction in progress");
        }
        try {
            // This may be the first access, so fetchData can read the file here.
            _cursor = fetchData().getSharedCursor();
            _txn = _cursor.startTXN();
        } catch(TransactionException te) {
            throw new DataStoreTransactionException(te);
        }
    }

    public synchronized void commitTransaction()
    throws DataStoreTransactionException, DataStorageException {
        if (inTransaction()) {
            try {
                // If the commit throws, _txn stays set, so the store still counts as in a
                // transaction.
                _txn.commitTXN();
            } catch(TransactionException te) {
                throw new DataStoreTransactionException(te);
            }
            _cursor.destroy();
            _txn = null;
            // Writes the whole map, including every change made since beginTransaction.
            saveToFile(fromTData());
        }
        else {
            throw new DataStoreTransactionException(
                "BAP.0103.00013",
                EXCP_MSG_BUNDLE,
                new String[] {},
                "can't commit, transaction not in " +
                "progress");
        }
    }

    public synchronized void rollbackTransaction()
    throws DataStoreTransactionException, DataStorageException {
        if (inTransaction()) {
            try {
                // Nothing is saved, so the file keeps its content from the last save.
                _txn.abortTXN();
            } catch(TransactionException te) {
                throw new DataStoreTransactionException(te);
            }
            _cursor.destroy();
            _txn = null;
        }
        else {
            throw new DataStoreTransactionException(
                "BAP.0103.00014",
                EXCP_MSG_BUNDLE,
                new String[] {},
                "can't rollback, transaction not " +
                "in progress");
        }
    }

    public synchronized void store(final String handle, final IDataPortable obj)
    throws DataStorageException {
        _logger.log(IDataStore.MAJOR_MSG_CODE, 2, 6,
            "store handle(" + handle + ")", 
            new String[] {handle});
        // true asks runTransaction to save; inside an explicit transaction the flag has no effect.
        runTransaction(new Transaction() {
                public Object run(IDataCursor cursor) {
                    store(cursor, handle, obj);
                    return null;
                }
            }, true);
    }

    public synchronized Object remove(final String handle)
    throws DataStorageException {
        _logger.log(IDataStore.MAJOR_MSG_CODE, 3, 6,
            "remove handle(" + handle + ")", 
            new String[] {handle});
        return runTransaction(new Transaction() {
                public Object run(IDataCursor cursor) {
                    return delete(cursor, handle);
                }
            }, true);
    }

    public synchronized Object retrieve(final String handle)
    throws DataStorageException {
        _logger.log(IDataStore.MAJOR_MSG_CODE, 1, 6, 
            "retrieve handle(" + handle + ")", 
            new String[] {handle});
        // Reads pass false, so they never rewrite the file.
        return runTransaction(new Transaction() {
                public Object run(IDataCursor cursor) {
                    return get(cursor, handle);
                }
            }, false);
    }

    public synchronized String[] listHandles() 
    throws DataStorageException {
        _logger.log(IDataStore.MAJOR_MSG_CODE, 3, 6,
            "enter listHandles()");
        return (String[]) runTransaction(new Transaction() {
                public Object run(IDataCursor cursor) {
                    return getKeys(cursor);
                }
            }, false);
    }

    /**
     * Runs the given operation inside the open transaction if there is
     * one, otherwise inside a transaction of its own.
     */
    protected Object runTransaction(Transaction trans,
    boolean saveToFile) throws DataStorageException {
        Object obj;
        if (inTransaction()) {
            // Writes made here are neither committed nor saved; they wait for commitTransaction or
            // rollbackTransaction.
            obj = trans.run(
                DataCursorEmulator.create(_cursor));
        }
        else {
            try {
                IDataSharedCursor dsc = 
                    fetchData().getSharedCursor();
                ITransaction txn = dsc.startTXN();
                IDataCursor dc = DataCursorEmulator.create(dsc);
                // Stays false if run or commitTXN throws, so the finally block aborts instead.
                boolean committed = false;
                try {
                    obj = trans.run(dc);
                    txn.commitTXN();
                    committed = true;
                } finally {
                    dsc.destroy();
                    dc.destroy();
                    // A failed operation or commit undoes its writes and frees the transaction.
                    if (!committed) {
                        txn.abortTXN();
                    }
                }
                // The save happens only after a successful commit, because a failed run or commit
                // leaves by exception before this point.
                if (saveToFile) {
                    saveToFile(fromTData());
                }
            } catch(TransactionException te) {
                throw new DataStoreTransactionException(te);
            }
        }
        return obj;
    }

    protected IData getDefaultData() {
        // A new TxnData's data view serves both as the map for a missing file and as the target
        // fetchData fills; any failure to create it gives null.
        try {
            TxnData td = TxnData.create(); 
            return td.getData();
        } catch (Exception e) {
            return null;
        }
    }

    protected IData fromTData() 
    throws DataStorageException {
        // Snapshot of the transactional map in a plain PassmanBasicData, which is what saveToFile
        // encodes. _data must already be loaded.
        IData writable = PassmanBasicData.create();
        IDataSharedCursor txsc = _data.getSharedCursor();
        IDataCursor wc = writable.getCursor();
        IDataCursor txc = DataCursorEmulator.create(txsc);
        try {
            copy(txsc, txc, wc);
        } catch(TransactionException te) {
            throw new DataStorageException(te);
        }
        return writable;
    }

    protected void copy(final IDataSharedCursor shared,
    final IDataCursor from, final IDataCursor to)
    throws TransactionException {
        try {
            // The copy runs inside one transaction on the shared cursor and is committed only when
            // every entry has been copied.
            ITransaction t = shared.startTXN();
            copy(from,to);
            t.commitTXN();
        } finally {
            // All three cursors are destroyed even on failure, so callers must not use them
            // afterward.
            shared.destroy();
            from.destroy();
            to.destroy();
        }

    }

    protected IData fetchData() throws DataStorageException {
        if (_data == null) {
            // The file is decoded into a plain map first, then copied entry by entry into a new
            // transactional map, which is kept only once the copy is complete.
            IData dataIn = readFile();
            IData data = getDefaultData();
            IDataCursor rdc = dataIn.getCursor();
            IDataSharedCursor txsc = data.getSharedCursor();
            IDataCursor txc = DataCursorEmulator.create(txsc);
            try {
                copy(txsc, rdc, txc);
            } catch(TransactionException te) {
                throw new DataStorageException(te);
            }
            _data = data;
        }
        return _data;
    }

    protected boolean inTransaction() {
        // Only explicit transactions count; the short ones inside runTransaction never set _txn.
        return _txn != null;
    }

    /**
     * One keyed operation. runTransaction passes it a cursor over the map and returns whatever run
     * returns.
     */
    protected interface Transaction {

        public Object run(IDataCursor cursor);
    }
}
