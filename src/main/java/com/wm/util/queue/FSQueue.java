package com.wm.util.queue;

import com.wm.util.EncUtil;
import com.wm.util.Strings;
import com.wm.util.Values;
import com.wm.util.queue.resources.QueueExceptionBundle;
import com.wm.util.text.UUID;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Stack;
import java.util.StringTokenizer;

/**
 * This queue keeps state information in a text file, and stores data
 * objects in a ValuesHash class instance.
 */

public class FSQueue implements Queue {


    /**
     * Action codes, written as the first token of each queue.log line.
     */
    static final int Q_ADD_ITEM    = 0;	// add item, now in queue
    static final int Q_LEASE_ITEM   = 1;	// item was leased (browsed)
    static final int Q_DELETE_ITEM  = 2;	// item has been taken
    static final int Q_RETURN_ITEM  = 3;	// failed to process item
    static final int Q_START_TIME   = 4;	// marks start of new log

    File queueDir;
    File doneDir;
    FSValuesHash curQueue;
    FSValuesHash doneQueue;
    FSQueueItem firstItem, lastItem;
    File queueLogFile;
    Writer queueLog;
    int inQueue, leasedItems;
    int dirLimit;
    int txCompleted;
    long checkPointInterval;
    long queueStart;

    /** Creates a new FSQueue object. */
    public FSQueue(File queueDir) throws IOException {
	// Defaults: checkpoint after 30 minutes (1,800,000 ms) or after more than 1000 completed
	// dequeues.
	this(queueDir, 30 * 60 * 1000L, 1000);
    }

    /**
     * Creates a new FSQueue object.
     *
     * @param interval minimum interval (in ms) between checkpoints
     * @param max_items maximum number of items in an archived queue
     */
    public FSQueue(File queueDir, long interval, int max_items)
	throws IOException {

	this.queueDir = queueDir;
	checkPointInterval = interval;
	dirLimit = max_items;

	if (queueDir == null)
	    throw new IOException("null Queue Directory");

	if (!queueDir.exists() && !queueDir.mkdirs())
	    throw new IOException("Unable to create Queue Directory '"
		+ queueDir + "'");

	if (!queueDir.isDirectory())
	    throw new IOException("Queue Directory is not a directory '"
		+ queueDir + "'");

	// Replays any existing queue.log, so items queued or leased before a restart are back in
	// memory before the constructor returns.
	processLog();
    }

    public QueueItem enqueue(Values data) throws QueueException {
	synchronized(this) {
	    String qid = UUID.generate();
	    try {
		// data must be stored before entry into log
		writeItem(data, qid);
		writeLog(Q_ADD_ITEM, qid);
	    } catch(Exception e) {
		throw new QueueException(QueueExceptionBundle.class,
		    QueueExceptionBundle.QUEUE_FAILED_TRANS, "", new Object[] { e });
	    }
	    // The item joins the in-memory list only after both data and log record are written, so a
	    // failed enqueue leaves nothing to lease.
	    FSQueueItem qv = new FSQueueItem(this, qid);
	    q_add_item(qv);
	    return qv;
	}
    }

    public QueueItem dequeue() throws QueueException {
	return dequeue(0L);
    }

    public QueueItem dequeue(long timeout) throws QueueException {
	synchronized(this) {
	    FSQueueItem item = q_lease_item(timeout);
	    if (item == null)
		return null;
	    try {
		// if log not written, still need to undo lease(q_return_item).
		writeLog(Q_LEASE_ITEM, item.getQueueID());
	    } catch(Exception e) {
		q_return_item(item);
		throw new QueueException(QueueExceptionBundle.class,
		    QueueExceptionBundle.QUEUE_FAILED_TRANS, "", new Object[] { e });
	    }
	    return item;
	}
    }

    public void commitDequeue(QueueItem item) throws QueueException {
	String id = item.getQueueID();
	synchronized(this) {
	    try {
		// The log record comes first, so on replay a logged delete is honoured even if archiving
		// below fails.
		writeLog(Q_DELETE_ITEM, id);		// log
		q_delete_item((FSQueueItem)item);	// update
		doneQueue.put(id, item.getValues());	// archive
		curQueue.remove(id);			// archive
		txCompleted++;
	    } catch(Exception e) {
		// this sucks, now we have created garbage.
		throw new QueueException(QueueExceptionBundle.class,
		    QueueExceptionBundle.QUEUE_FAILED_TRANS, "", new Object[] { e });
	    }
	}
	// Runs after the lock is released; checkpoint takes the lock itself.
	checkpoint();
    }

    public void rollbackDequeue(QueueItem item) throws QueueException {
	synchronized(this) {
	    try {
		writeLog(Q_RETURN_ITEM, item.getQueueID());
		q_return_item((FSQueueItem)item);
	    } catch(Exception e) {
		throw new QueueException(QueueExceptionBundle.class,
		    QueueExceptionBundle.QUEUE_FAILED_TRANS, "", new Object[] { e });
	    }
	}
	checkpoint();
    }

    public Values getItemValues(QueueItem item) throws QueueException {
	try {
	    return readItem(item.getQueueID());
	} catch(Exception e) {
	    throw new QueueException(QueueExceptionBundle.class,
		QueueExceptionBundle.QUEUE_UNABLE_TO_READ, "", new Object[] { e });
	}
    }

    public FSValuesHash getFSValuesHash() {
	return curQueue;
    }

    public void close() throws IOException {
	curQueue.close();
	doneQueue.close();
    }

    public boolean isEmpty() {
	// Still true while leased items are neither committed nor rolled back.
	return firstItem == null;
    }

    public String toString() {
	return "Q[in=" + inQueue + ",lease=" + leasedItems + "]";
    }

    private File getQFile(String queueId) {
	return new File(queueDir, getQFileName(queueId));
    }

    private String getQFileName(String queueId) {
	return Strings.cat("tx_", queueId);
    }

    protected Values readItem(String queueId) throws ValuesHashException {
	return curQueue.get(queueId);
    }

    protected void writeItem(Values data, String queueId)
	throws ValuesHashException {

	curQueue.put(queueId, data);
    }

    /**
     * Items are appended at the end of the queue and leased from the
     * front, so they are handed out in the order they were added.
     */
    private void q_add_item(FSQueueItem item) {
	// lastItem is not cleared when the list drains, so an empty list is detected by firstItem
	// alone.
	if (firstItem == null)
	    firstItem = item;
	else lastItem.setNext(item);
	lastItem = item;
	inQueue++;
	// Callers must hold this object's monitor; notify wakes one waiting dequeue.
	notify();
    }

    /**
     * Waits once, not in a loop: a timeout of 0 waits until notified, and a wake-up that finds the
     * list empty returns null.
     */
    private FSQueueItem q_lease_item(long timeout) {
	if (firstItem == null) {
	    try {
		wait(timeout);
	    } catch(Exception e) {
		return null;
	    }
	}
	if (firstItem == null)
	    return null;
	FSQueueItem lease = firstItem;
	firstItem = firstItem.getNext();
	leasedItems++;
	return lease;
    }

    /**
     * Only the counters change, because the item was unlinked from the list when it was leased.
     */
    private void q_delete_item(FSQueueItem item) {
	inQueue--;
	leasedItems--;
    }

    /**
     * A returned item goes back to the front, so it is the next one leased.
     */
    private void q_return_item(FSQueueItem item) {
	if (firstItem == null)
	    lastItem = item;
	item.setNext(firstItem);
	firstItem = item;
	leasedItems--;
	notify();
    }

    /**
     * Opens queue.log without append, so writing starts at the beginning. The archive directory is
     * named after the start time. curQueue survives checkpoints, but doneQueue is reopened per
     * archive directory.
     */
    private void startLog(long queueStart) throws IOException {

	this.queueStart = queueStart;
	queueLogFile = new File(queueDir, "queue.log");
	queueLog = new OutputStreamWriter(
	    new FileOutputStream(queueLogFile), EncUtil.getLogEncoding());

	doneDir = new File(queueDir,
	    "archive" + File.separator + Long.toString(queueStart));

	if (!doneDir.exists() && !doneDir.mkdirs())
	    throw new IOException("Unable to create 'archive' directory");

	if (curQueue == null) 
	    curQueue = FSValuesHash.create(queueDir, "queue.dat");

	if (doneQueue != null)
	    doneQueue.close();
	doneQueue = FSValuesHash.create(doneDir, "queue.dat");

	writeLog(Q_START_TIME, Long.toString(queueStart));
    }

    private void writeLog(int action, String queueId) throws IOException {
	// Each record is "action id millis" plus CRLF, for example "2 <id> 1700000000000", flushed at
	// once so the file keeps up with every transaction.
	queueLog.write(
	    Strings.cat(
		Integer.toString(action), " ",
		queueId, " ",
		Long.toString(System.currentTimeMillis()), "\r\n"));
	queueLog.flush();
    }

    protected void checkpoint() throws QueueException {
	synchronized(this) {
	    long now = System.currentTimeMillis();

	    // Only with nothing leased: leased items are unlinked from the list, so the loop below
	    // could not rewrite them into the new log.
	    if (leasedItems == 0 &&
		(((now - queueStart > checkPointInterval) ||
		  (txCompleted > dirLimit)))) {

		try {
		    queueLog.close();
		    queueLog = null;
		    // doneDir still names the current archive here, so the old log is stored beside that
		    // archive's data before startLog creates the next one.
		    queueLogFile.renameTo(new File(doneDir, "queue.log"));
		    startLog(now);
		    txCompleted = 0;

		    // Re-adds every waiting item, so the new log alone rebuilds the queue.
		    for (FSQueueItem item = firstItem;
			item != null;
			item = item.getNext())

			writeLog(Q_ADD_ITEM, item.getQueueID());
		} catch(Exception e) {
		    throw new QueueException(QueueExceptionBundle.class,
			QueueExceptionBundle.QUEUE_CHECK_POINT, "", new Object[] { e });
		}
	    }
	}
    }

    private void showQueue() {
	FSQueueItem item;
	int idx = 0;
	for (item = firstItem; item != null; item = item.getNext())
	    System.out.println(idx++ + ") " + item.getQueueID());
    }

    /**
     * Replays the log in order. Lines with fewer than two tokens are skipped, and a lease that
     * does not match the front item aborts the replay as corrupt.
     */
    private synchronized void processLog() throws IOException {

	long start = 0L;    
	Stack leased = new Stack();

	File log = new File(queueDir, "queue.log");
	if (log.exists()) {
	    InputStreamReader isr = new InputStreamReader(
	        new FileInputStream(log), EncUtil.getLogEncoding());
	    BufferedReader reader = new BufferedReader(isr);
		String s;
		while ((s = reader.readLine()) != null) {
		StringTokenizer st = new StringTokenizer(s);
		if (st.countTokens() < 2)
		    continue;
		int action = Integer.parseInt(st.nextToken());
		String queueId = st.nextToken();
		FSQueueItem qv = new FSQueueItem(this, queueId);
	    
		switch(action) {
		case Q_ADD_ITEM:
		    q_add_item(qv);
		    break;
		case Q_LEASE_ITEM:
		    QueueItem qvc = q_lease_item(0L);
		    if (!qvc.equals(qv)) {
			throw new IOException(
			    "queue log currupt at: " + queueId);
		    } else {
			leased.push(queueId);
		    }
		    break;
		case Q_DELETE_ITEM:
		    q_delete_item(qv);
		    leased.removeElement(queueId);
		    break;
		case Q_RETURN_ITEM:
		    q_return_item(qv);
		    leased.removeElement(queueId);
		    break;
		case Q_START_TIME:
		    // If the log holds several start records, the last one is used.
		    start = Long.parseLong(queueId);
		}
	    }
	    reader.close();
	    // no start time record in the log: fall back to its modification time
	    if (start == 0L)
		start = log.lastModified();
	} else {
	    start = System.currentTimeMillis();
	}
    
	startLog(start);

	// The leased items go back to the queue, then every waiting item is
	// logged again, since startLog began a new queue log.
	// Popping the stack returns items in reverse lease order; since each goes to the front,
	// the earliest lease ends up first again.
	while (!leased.empty())
	    q_return_item(new FSQueueItem(this, (String) leased.pop()));
	for (FSQueueItem item = firstItem; item != null; item = item.getNext())
	    writeLog(Q_ADD_ITEM, item.getQueueID());
    }

}
