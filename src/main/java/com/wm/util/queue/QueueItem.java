package com.wm.util.queue;

import com.wm.util.Values;

/**
 * An item of a Queue, known by its queue ID.
 */
public interface QueueItem {

    String getQueueID();

    Values getValues() throws QueueException;
}
