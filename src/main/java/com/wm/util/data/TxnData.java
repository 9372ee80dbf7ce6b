package com.wm.util.data;

import com.wm.data.IData;
import com.wm.data.IDataSharedCursor;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Data for transactional use. The shared cursors of getData() run their transactions one at a
 * time (a second startTXN waits until the first ends); commitTXN keeps the writes, abortTXN
 * undoes them.
 */
public class TxnData {

    private final ReentrantLock lock = new ReentrantLock();
    private final Data data = new Data();

    private TxnData() {
    }

    public static TxnData create() {
        return new TxnData();
    }

    public IData getData() {
        return data;
    }

    private class Data extends MemData {
        public MemData newInstance() {
            return new Data();
        }

        public IDataSharedCursor getSharedCursor() {
            return new SharedCursor(this, lock);
        }
    }
}
