package com.wm.data;

/**
 * Creates empty IData objects.
 */
public class IDataFactory {

    public static IData create() {
        return new BasicData();
    }

    /** The size is only a hint of the expected number of entries. */
    public static IData create(int size) {
        return new BasicData();
    }
}
