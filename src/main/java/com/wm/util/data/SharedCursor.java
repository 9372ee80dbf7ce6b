/*
 * Wraps an IData's own cursor for ordinary reads and writes and adds startTXN, which returns a
 * transaction holding a copy of the entries. Only abortTXN changes the data, by writing that copy
 * back; commitTXN and abortTXN both finish in end(), which marks the transaction closed and
 * releases the lock.
 */
package com.wm.util.data;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataSharedCursor;
import com.wm.txn.ITransaction;
import com.wm.txn.TransactionException;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;

/**
 * A shared cursor on an IData. startTXN takes the lock (when there is one) and notes the entries;
 * commitTXN keeps the changes made since, abortTXN puts the noted entries back. Both release the
 * lock. Outside a transaction, changes are kept at once.
 */
class SharedCursor implements IDataSharedCursor {

    private final IData data;
    private final Lock lock;
    private final IDataCursor cursor;

    SharedCursor(IData data, Lock lock) {
        this.data = data;
        this.lock = lock;
        // One cursor is made here and used by every navigation method, so its position carries
        // across calls.
        this.cursor = data.getCursor();
    }

    public ITransaction startTXN() throws TransactionException {
        // A null lock, as MemData passes, means no waiting and no exclusion between transactions.
        if (lock != null) {
            lock.lock();
        }
        final ArrayList<String> keys = new ArrayList<String>();
        // Values are noted by reference: an abort restores which object sits under each key, not
        // changes made inside a nested value.
        final ArrayList<Object> values = new ArrayList<Object>();
        IDataCursor c = data.getCursor();
        for (boolean more = c.first(); more; more = c.next()) {
            keys.add(c.getKey());
            values.add(c.getValue());
        }
        c.destroy();
        return new ITransaction() {
            private boolean open = true;

            public void commitTXN() throws TransactionException {
                end();
            }

            public void abortTXN() throws TransactionException {
                if (open) {
                    IDataCursor c = data.getCursor();
                    // Deleting from the first entry until none is left empties the data; the noted
                    // entries are then inserted each after the previous one, in their noted order.
                    while (c.first()) {
                        c.delete();
                    }
                    for (int i = 0; i < keys.size(); i++) {
                        c.insertAfter(keys.get(i), values.get(i));
                    }
                    c.destroy();
                }
                end();
            }

            private void end() throws TransactionException {
                // A second commit or abort throws here, so the lock is unlocked only once for each
                // startTXN.
                if (!open) {
                    throw new TransactionException("transaction already ended");
                }
                open = false;
                if (lock != null) {
                    lock.unlock();
                }
            }
        };
    }

    public boolean first() {
        return cursor.first();
    }

    public boolean first(String key) {
        return cursor.first(key);
    }

    public boolean next() {
        return cursor.next();
    }

    public String getKey() {
        return cursor.getKey();
    }

    public Object getValue() {
        return cursor.getValue();
    }

    public void setValue(Object value) {
        cursor.setValue(value);
    }

    public void insertAfter(String key, Object value) {
        cursor.insertAfter(key, value);
    }

    public boolean delete() {
        return cursor.delete();
    }

    public void destroy() {
        cursor.destroy();
    }
}
