package com.wm.data;

import com.wm.util.data.MemData;

/**
 * The plain in-memory IData handed out by IDataFactory.
 */
public class BasicData extends MemData {

    public BasicData() {
    }

    public MemData newInstance() {
        return new BasicData();
    }
}
