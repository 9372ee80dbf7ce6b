package com.wm.util.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wm.util.Values;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FSQueueTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Values v(String s) {
        return new Values(new Object[][] { { "v", s } });
    }

    private static String val(QueueItem item) throws Exception {
        return (String) item.getValues().get("v");
    }

    /** Lease, roll back, lease again, commit; a new queue over the directory gives V2. */
    @Test
    public void rollbackCommitAndRestart() throws Exception {
        File dir = tmp.getRoot();
        FSQueue q = new FSQueue(dir);
        QueueItem i1 = q.enqueue(v("V1"));
        q.enqueue(v("V2"));
        QueueItem item = q.dequeue(1000);
        assertEquals("V1", val(item));
        q.rollbackDequeue(item);
        item = q.dequeue(1000);
        assertEquals("V1", val(item));
        q.commitDequeue(item);
        q.close();

        FSQueue q2 = new FSQueue(dir);
        QueueItem i2 = q2.dequeue(1000);
        assertEquals("V2", val(i2));
        assertTrue(q2.isEmpty());
        List<String> log = Files.readAllLines(new File(dir, "queue.log").toPath());
        assertEquals(3, log.size());
        String start = log.get(0).split(" ")[1];
        assertTrue(log.get(0), log.get(0).matches("4 \\d+ \\d+"));
        assertTrue(log.get(1).matches("0 " + i2.getQueueID() + " \\d+"));
        assertTrue(log.get(2).matches("1 " + i2.getQueueID() + " \\d+"));
        // the committed V1 sits in the archive of this log's start
        Values archived = FSValuesHash.create(new File(dir, "archive/" + start), "queue.dat").get(i1.getQueueID());
        assertEquals("V1", archived.get("v"));
    }

    /** Waiting and leased items are logged again at start, so they survive a second restart. */
    @Test
    public void itemsSurviveTwoRestarts() throws Exception {
        File dir = tmp.getRoot();
        FSQueue q = new FSQueue(dir);
        q.enqueue(v("V1"));
        q.enqueue(v("V2"));
        q.enqueue(v("V3"));
        assertEquals("V1", val(q.dequeue(1000)));      // leased, neither committed nor rolled back
        q.close();
        new FSQueue(dir).close();

        FSQueue q3 = new FSQueue(dir);
        assertEquals("V1", val(q3.dequeue(1000)));
        assertEquals("V2", val(q3.dequeue(1000)));
        assertEquals("V3", val(q3.dequeue(1000)));
        assertNull(q3.dequeue(10));
    }

    /** A leased item returned to an empty queue after a restart keeps later items behind it. */
    @Test
    public void itemAddedBehindAReturnedLease() throws Exception {
        File dir = tmp.getRoot();
        FSQueue q = new FSQueue(dir);
        q.enqueue(v("V1"));
        assertEquals("V1", val(q.dequeue(1000)));
        q.close();

        FSQueue q2 = new FSQueue(dir);
        q2.enqueue(v("V2"));
        assertEquals("V1", val(q2.dequeue(1000)));
        assertEquals("V2", val(q2.dequeue(1000)));
    }
}
