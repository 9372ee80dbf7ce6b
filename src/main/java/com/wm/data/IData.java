package com.wm.data;

/**
 * An ordered list of key/value entries. Keys may repeat and values may be null; the entries are
 * read and changed through cursors.
 */
public interface IData {

    /** A new cursor, positioned before the first entry. */
    public IDataCursor getCursor();

    /** A new shared cursor, positioned before the first entry; its transactions can be undone. */
    public IDataSharedCursor getSharedCursor();
}
