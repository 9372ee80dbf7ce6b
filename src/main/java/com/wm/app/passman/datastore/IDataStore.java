/*
 * Persists a keyed IData map to a single file through BinaryCodec, and gives subclasses cursor
 * helpers for keyed put, get, delete, key listing and bulk copy. Subclasses implement the
 * DataStore operations on top of readFile and saveToFile, and supply getDefaultData for the case
 * where no file exists yet. The file name and logger are shared by every subclass operation. The
 * file is read only when a subclass asks for it; each save rewrites the whole file from the map it
 * is given.
 */
package com.wm.app.passman.datastore;

import com.wm.app.passman.util.JavaLogger;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataPortable;
import com.wm.passman.datastore.DataStorageException;
import com.wm.passman.datastore.DataStore;
import com.wm.passman.datastore.DataStoreTransactionException;
import com.wm.passman.util.Logger;
import com.wm.util.codec.BinaryCodec;
import com.wm.util.codec.SimpleReferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Abstract implementation of DataStore.
 */

public abstract class IDataStore implements DataStore {
	
    /**
     * Resource bundle name passed with every DataStorageException and
     * DataStoreTransactionException code raised here and in the subclasses.
     */
    public static final String EXCP_MSG_BUNDLE = 
        "com.wm.app.passman.resources.PassManExceptionBundle";

    /**
     * Major code passed as the first argument of every _logger.log call in this hierarchy.
     */
    public static final int MAJOR_MSG_CODE = 2;

    private static final String DEFAULT_FILE_NAME = "defaultPassStore";

    /**
     * A relative name is resolved by java.io.File against the process working directory, so the
     * default store lands there.
     */
    protected String _fileName = DEFAULT_FILE_NAME;
    protected Logger _logger;

    public IDataStore() {
        super();
        // A JavaLogger is set up front, so logging works before setLogger is called.
        _logger = new JavaLogger();
    }

    public void setLogger(Logger logger) {
        // A null argument is ignored, which keeps _logger non-null for all the log calls.
        if (logger != null) {
            _logger = logger;
        }
    }

    public String getFileName() {
        return _fileName;
    }

    public void setFileName(String fileName)
    throws DataStorageException {
        // Null and empty names are rejected with code 00001, and the current name is kept.
        if (fileName == null || fileName.length() == 0) {
            throw new DataStorageException(
                "BAP.0103.00001",
                EXCP_MSG_BUNDLE,
                new String[] {fileName},
                "invalid file name: " + fileName);
        }
        _fileName = fileName;
    }

    /**
     * A missing file is not an error; getDefaultData supplies the starting map instead. Failures
     * to open or decode an existing file become DataStorageException with codes 00006 and 00008.
     */
    protected IData readFile() 
    throws DataStorageException {
        _logger.log(IDataStore.MAJOR_MSG_CODE, 8, 6,
            "enter initFromFile, using " + 
            _fileName + ")", 
            new String[] {_fileName});
        IData data = null;
        File passFile = new File(_fileName);
        if (passFile.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(passFile);    
            } catch(Exception e) {
                throw new DataStorageException(
                    "BAP.0103.00006",
                    EXCP_MSG_BUNDLE,
                    new String[] {_fileName},
                    "problem with FileInputStream from: " +
                    _fileName);
            }
            BinaryCodec bc = new BinaryCodec();
            try {
                // The cast sits inside the try, so a file whose top-level object is not an IData
                // also ends as error 00008.
                data = (IData) bc.decode(fis,
                    new SimpleReferenceManager());
            } catch(Exception e) {
                e.printStackTrace(System.out);
                throw new DataStorageException(
                    "BAP.0103.00008",
                    EXCP_MSG_BUNDLE,
                    new String[] {_fileName},
                    "problem with decode from: " +
                    _fileName);
            } finally {
                // The stream is closed even when decoding fails; a failed close is only logged as
                // a warning, so it never hides the decode result.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch(Exception e) {
                        _logger.logWarning("fis.close()", e,
                            "can't close input streams");
                    }
                }
            }
        }
        else {
            // No file is created here; the file first appears on the next saveToFile.
            data = getDefaultData();
        }
        _logger.log(IDataStore.MAJOR_MSG_CODE, 9, 6,
            "leave initFromFile");
        return data;
    }

    protected abstract IData getDefaultData();

    protected void saveToFile(IData data) 
    throws DataStorageException {
        _logger.log(IDataStore.MAJOR_MSG_CODE, 10, 6,
            "enter saveToFile, using " + 
            _fileName, 
            new String[] {_fileName});
        File passFile = new File(_fileName);
        FileOutputStream fos = null;
        try {
            // Opening a FileOutputStream creates the file or truncates an existing one before
            // encoding starts.
            fos = new FileOutputStream(passFile);    
        } catch(Exception e) {
            throw new DataStorageException(
                "BAP.0103.00009",
                EXCP_MSG_BUNDLE,
                new String[] {_fileName},
                "problem with FileOutputStream to: " +
                _fileName);
        }
        BinaryCodec bc = new BinaryCodec();
        try {
            bc.encode(data, fos,
                new SimpleReferenceManager());
        } catch(Exception e) {
            e.printStackTrace(System.out);
            throw new DataStorageException(
                "BAP.0103.00011",
                EXCP_MSG_BUNDLE,
                new String[] {_fileName},
                "problem with encode to: " +
                _fileName);
        } finally {
            if (fos != null) {
                try { 
                    fos.close(); 
                } catch(Exception e) {
                    _logger.logWarning("fos.close()", e,
                        "can't close output streams");
                }
            }
        }
        _logger.log(IDataStore.MAJOR_MSG_CODE, 11, 6,
            "leave saveToFile");
    }

    /**
     * Only the first entry with this key is replaced; a new key is inserted after the cursor's
     * current position.
     */
    protected void store(IDataCursor cursor, String key, Object value) {
        if (cursor.first(key)) {
            cursor.setValue(value);
        }
        else {
            cursor.insertAfter(key, value);
        }
    }

    protected Object get(IDataCursor cursor, String key) {
        // A missing key and a key stored with a null value both give null.
        return cursor.first(key) ? cursor.getValue() : null;
    }

    protected Object delete(IDataCursor cursor, String key) {
        Object obj = null;
        // Only the first matching entry is removed, so a duplicated key still leaves later copies
        // in place.
        if (cursor.first(key)) {
            obj = cursor.getValue();
            cursor.delete();
        }
        return obj;
    }

    protected String[] getKeys(IDataCursor cursor) {
        ArrayList keys = new ArrayList();
        // Keys are trimmed, and null or blank ones are dropped with a log line; for example, keys
        // " a ", "" and null give ["a"]. The continue jumps to the while test, so the cursor still
        // moves on.
        if (cursor.first()) {
            do {
                String key = cursor.getKey();
                if (key == null) {
                    _logger.log(IDataStore.MAJOR_MSG_CODE, 99, 1,
                        "dropping null handle from list");
                    continue;
                }
                key = key.trim();
                if (key.length() == 0) {
                    _logger.log(IDataStore.MAJOR_MSG_CODE, 99, 1,
                        "dropping empty handle from list");
                    continue;
                }
                keys.add(key);
            } while (cursor.next());
        }
        // An empty map gives a zero-length array, never null.
        return (String[]) keys.toArray(new String[0]);
    }

    protected void copy(IDataCursor from, IDataCursor to) {
        // Every source entry is added in order with insertAfter rather than replaced, so any key
        // already in the destination can end up twice.
        if (from.first()) {
            do {
                String key = from.getKey();
                Object val = from.getValue();
                to.insertAfter(key, val);
            } while(from.next());
        }
    }

    /**
     * Subclasses decide what a transaction is; the shown ones reject commit or rollback without a
     * matching begin.
     */
    public abstract void rollbackTransaction()
    throws DataStoreTransactionException, DataStorageException;

    public abstract void commitTransaction()
    throws DataStoreTransactionException, DataStorageException;

    public abstract void beginTransaction()
    throws DataStoreTransactionException, DataStorageException;

    public abstract String[] listHandles() 
    throws DataStorageException;

    public abstract Object remove(String handle)
    throws DataStorageException;

    public abstract void store(String handle,
        IDataPortable obj)
    throws DataStorageException;

    public abstract Object retrieve(String handle)
    throws DataStorageException;

}
