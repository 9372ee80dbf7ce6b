package com.wm.util.queue;

import com.wm.util.Values;

import java.io.IOException;

/**
 * A store of Values under String keys.
 */
public interface ValuesHash {

    Values get(String key) throws ValuesHashException;

    void put(String key, Values data) throws ValuesHashException;

    boolean remove(String key) throws ValuesHashException;

    void close() throws IOException;
}
