package com.wm.data;

import com.wm.txn.ITransaction;
import com.wm.txn.TransactionException;

/**
 * A cursor on data that several users share, with transactions: the changes made through it
 * between startTXN and the end of the transaction are kept by commitTXN and undone by abortTXN.
 */
public interface IDataSharedCursor extends IDataCursor {

    /** Starts a transaction on the data of this cursor. */
    public ITransaction startTXN() throws TransactionException;
}
