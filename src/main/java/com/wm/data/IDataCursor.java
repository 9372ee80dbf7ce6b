package com.wm.data;

/**
 * A position in an IData. A new cursor sits before the first entry; getKey and getValue give
 * null while it is not on an entry.
 */
public interface IDataCursor {

    /** Moves to the first entry; false when there is none. */
    public boolean first();

    /** Moves to the first entry with this key; false (position unchanged) when there is none. */
    public boolean first(String key);

    /** Moves to the next entry (the first one when before the start); false at the end. */
    public boolean next();

    public String getKey();

    public Object getValue();

    /** Replaces the value of the current entry; does nothing when not on an entry. */
    public void setValue(Object value);

    /**
     * Inserts an entry after the current one, or at the end when not on an entry, and moves onto
     * it, so repeated inserts keep their order.
     */
    public void insertAfter(String key, Object value);

    /** Removes the current entry; next() then goes to the entry that followed it. */
    public boolean delete();

    /** Releases the cursor. */
    public void destroy();
}
