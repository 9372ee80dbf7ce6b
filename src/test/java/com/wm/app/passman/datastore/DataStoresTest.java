/*
 * Checks both IDataStore classes against files in a temporary folder: entries survive a reload by
 * a fresh instance, rollback discards what the transaction stored, writes, listings and
 * transactions wait on the store object's monitor, and TxnDataStore names rollback when none is in
 * progress. Each class gets its own file, named after it.
 */
package com.wm.app.passman.datastore;

import static org.junit.Assert.*;

import com.wm.passman.PasswordWrapper;
import com.wm.passman.datastore.DataStoreTransactionException;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataStoresTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Two entries go in outside a transaction and c inside one; listHandles counts all three
     * before rollback and only a and b, in that order, after it. A second instance on the same
     * file then sees a and b with their payloads, the bytes as a byte array, and null for c.
     */
    private void storeReloadRollback(IDataStore ds, IDataStore reloaded) throws Exception {
        String file = new File(tmp.getRoot(), ds.getClass().getSimpleName()).getPath();
        ds.setFileName(file);
        ds.store("a", new PasswordWrapper(new byte[] { 1, 2 }, "None"));
        ds.store("b", new PasswordWrapper("two", "Base64"));
        ds.beginTransaction();
        ds.store("c", new PasswordWrapper(new byte[0], "None"));
        assertEquals(3, ds.listHandles().length);
        ds.rollbackTransaction();
        assertArrayEquals(new String[] { "a", "b" }, ds.listHandles());

        reloaded.setFileName(file);
        assertArrayEquals(new String[] { "a", "b" }, reloaded.listHandles());
        assertEquals(new PasswordWrapper("two", "Base64"), reloaded.retrieve("b"));
        PasswordWrapper a = (PasswordWrapper) reloaded.retrieve("a");
        assertArrayEquals(new byte[] { 1, 2 }, (byte[]) a.getObject());
        assertNull(reloaded.retrieve("c"));
    }

    @Test
    public void defaultDataStoreKeepsEntriesAndRollsBack() throws Exception {
        storeReloadRollback(new DefaultDataStore(), new DefaultDataStore());
    }

    @Test
    public void txnDataStoreKeepsEntriesAndRollsBack() throws Exception {
        storeReloadRollback(new TxnDataStore(), new TxnDataStore());
    }

    /**
     * The second instance starts its transaction before anything has read the file, and rollback
     * must still leave a, both in that instance and for a fresh one reading the file.
     */
    @Test
    public void defaultDataStoreRollbackBeforeAnyReadKeepsTheFile() throws Exception {
        String file = new File(tmp.getRoot(), "store").getPath();
        DefaultDataStore ds = new DefaultDataStore();
        ds.setFileName(file);
        ds.store("a", new PasswordWrapper("one", "Base64"));

        DefaultDataStore next = new DefaultDataStore();
        next.setFileName(file);
        next.beginTransaction();
        next.store("b", new PasswordWrapper("two", "Base64"));
        next.rollbackTransaction();
        assertArrayEquals(new String[] { "a" }, next.listHandles());

        DefaultDataStore reloaded = new DefaultDataStore();
        reloaded.setFileName(file);
        assertArrayEquals(new String[] { "a" }, reloaded.listHandles());
    }

    /**
     * Like Runnable but may throw, so store and listHandles fit as lambdas.
     */
    private interface Op {
        void run() throws Exception;
    }

    /** Runs op on another thread while this one holds the store's lock, as remove and retrieve do. */
    private void assertWaitsForTheLock(IDataStore ds, Op op) throws Exception {
        // A one-element array carries the thread's exception back, since a lambda can only capture
        // effectively final locals.
        Exception[] failed = new Exception[1];
        Thread t = new Thread(() -> {
            try {
                op.run();
            } catch (Exception e) {
                failed[0] = e;
            }
        });
        // While this thread holds the monitor of ds, t runs op for up to a second; an op that
        // takes the same monitor is still blocked then, so t must be alive, and the failure
        // message names the class.
        synchronized (ds) {
            t.start();
            t.join(1000);
            assertTrue(ds.getClass().getSimpleName(), t.isAlive());
        }
        // Once the monitor is released op completes; its exception, if any, is rethrown here to
        // fail the test.
        t.join();
        if (failed[0] != null) {
            throw failed[0];
        }
    }

    @Test(timeout = 60000)
    public void writesListsAndTransactionsTakeTheStoreLock() throws Exception {
        for (IDataStore ds : new IDataStore[] { new DefaultDataStore(), new TxnDataStore() }) {
            ds.setFileName(new File(tmp.getRoot(), ds.getClass().getSimpleName()).getPath());
            assertWaitsForTheLock(ds, () -> ds.store("a", new PasswordWrapper("one", "Base64")));
            assertWaitsForTheLock(ds, () -> ds.listHandles());
            assertWaitsForTheLock(ds, () -> {
                ds.beginTransaction();
                ds.rollbackTransaction();
            });
            // Only the entry stored by the first op is left, since begin followed by rollback
            // added nothing.
            assertArrayEquals(new String[] { "a" }, ds.listHandles());
        }
    }

    @Test
    public void txnRollbackWithoutTransactionNamesRollback() throws Exception {
        try {
            new TxnDataStore().rollbackTransaction();
            fail();
        } catch (DataStoreTransactionException e) {
            assertEquals("Cannot rollback transaction, none in progress", e.getMessage());
        }
    }
}
