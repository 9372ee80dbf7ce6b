package com.wm.util.data;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataSharedCursor;

import java.util.ArrayList;

/**
 * An IData held in memory: an ordered list of key/value entries in which keys may repeat and
 * values may be null. Subclasses name the type that newInstance makes.
 */
public abstract class MemData implements IData {

    private final ArrayList<String> keys = new ArrayList<String>();
    private final ArrayList<Object> values = new ArrayList<Object>();

    protected MemData() {
    }

    /** A new empty instance of the same kind. */
    public abstract MemData newInstance();

    public IDataCursor getCursor() {
        return new Cursor();
    }

    /** A shared cursor whose transactions undo their changes on abort; they do not lock. */
    public IDataSharedCursor getSharedCursor() {
        return new SharedCursor(this, null);
    }

    private class Cursor implements IDataCursor {
        // Index of the current entry; -1 before the first entry.
        private int pos = -1;

        private boolean onEntry() {
            return pos >= 0 && pos < keys.size();
        }

        public boolean first() {
            if (keys.isEmpty()) {
                return false;
            }
            pos = 0;
            return true;
        }

        public boolean first(String key) {
            int i = keys.indexOf(key);
            if (i < 0) {
                return false;
            }
            pos = i;
            return true;
        }

        public boolean next() {
            if (pos + 1 >= keys.size()) {
                return false;
            }
            pos++;
            return true;
        }

        public String getKey() {
            return onEntry() ? keys.get(pos) : null;
        }

        public Object getValue() {
            return onEntry() ? values.get(pos) : null;
        }

        public void setValue(Object value) {
            if (onEntry()) {
                values.set(pos, value);
            }
        }

        public void insertAfter(String key, Object value) {
            pos = onEntry() ? pos + 1 : keys.size();
            keys.add(pos, key);
            values.add(pos, value);
        }

        public boolean delete() {
            if (!onEntry()) {
                return false;
            }
            keys.remove(pos);
            values.remove(pos);
            pos--;
            return true;
        }

        public void destroy() {
            pos = -1;
        }
    }
}
