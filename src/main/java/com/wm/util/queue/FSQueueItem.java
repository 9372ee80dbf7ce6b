package com.wm.util.queue;

import com.wm.util.Values;

/**
 * A link of an FSQueue's in-memory list. Its data stays in the queue's store, read on demand.
 * Two items are equal when their queue IDs are.
 */
public class FSQueueItem implements QueueItem {

    FSQueue queue;
    String queueId;
    FSQueueItem next;

    public FSQueueItem(FSQueue queue, String queueId) {
	this.queue = queue;
	this.queueId = queueId;
    }

    public String getQueueID() {
	return queueId;
    }

    public Values getValues() throws QueueException {
	return queue.getItemValues(this);
    }

    FSQueueItem getNext() {
	return next;
    }

    void setNext(FSQueueItem next) {
	this.next = next;
    }

    public boolean equals(Object o) {
	return (o instanceof FSQueueItem) && queueId.equals(((FSQueueItem) o).queueId);
    }

    public int hashCode() {
	return queueId.hashCode();
    }
}
