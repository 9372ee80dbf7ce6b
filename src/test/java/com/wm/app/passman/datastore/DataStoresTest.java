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
