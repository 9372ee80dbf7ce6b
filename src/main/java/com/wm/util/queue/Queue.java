package com.wm.util.queue;

import com.wm.util.Values;

import java.io.IOException;

/**
 * A FIFO work queue: an item is leased by dequeue, then committed (taken) or rolled back (back to
 * the front).
 */
public interface Queue {

    QueueItem enqueue(Values data) throws QueueException;

    QueueItem dequeue(long timeout) throws QueueException;

    void commitDequeue(QueueItem item) throws QueueException;

    void rollbackDequeue(QueueItem item) throws QueueException;

    boolean isEmpty();

    void close() throws IOException;
}
