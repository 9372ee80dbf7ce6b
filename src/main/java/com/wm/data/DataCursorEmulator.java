package com.wm.data;

/**
 * A plain IDataCursor on top of a shared cursor: moves, reads and writes go through the shared
 * cursor (and so into its open transaction); destroy releases only this view.
 */
public class DataCursorEmulator implements IDataCursor {

    private IDataSharedCursor shared;

    private DataCursorEmulator(IDataSharedCursor shared) {
        this.shared = shared;
    }

    public static IDataCursor create(IDataSharedCursor shared) {
        return new DataCursorEmulator(shared);
    }

    public boolean first() {
        return shared.first();
    }

    public boolean first(String key) {
        return shared.first(key);
    }

    public boolean next() {
        return shared.next();
    }

    public String getKey() {
        return shared.getKey();
    }

    public Object getValue() {
        return shared.getValue();
    }

    public void setValue(Object value) {
        shared.setValue(value);
    }

    public void insertAfter(String key, Object value) {
        shared.insertAfter(key, value);
    }

    public boolean delete() {
        return shared.delete();
    }

    public void destroy() {
    }
}
