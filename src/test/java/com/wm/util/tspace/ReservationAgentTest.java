/*
 * Tests the ReservationAgent singleton, the temporary-space reservations it hands out, and the
 * refCount of shared reservation data. The storage location and a budget of 1000 are set through
 * system properties once, before any test touches the agent. Tests a and b share that one agent
 * and its storage count. Test c resets the private Singleton field by reflection and builds the
 * agent again. Test d works on ReservationData alone, without the agent.
 */
package com.wm.util.tspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.Reference;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name order is needed: a_ expects the agent's very first reservation (soft reference "0", file
 * DocRes0.dat), and c_ replaces the singleton, so it must follow the tests that rely on the
 * budgeted agent.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ReservationAgentTest {

    private static File location;

    /**
     * The properties must be set before the first ReservationAgent.current() call. Sizes and the
     * budget count in the same units: 100 in use plus 950 asked gives 1050, which is over the 1000
     * budget.
     */
    @BeforeClass
    public static void budget() throws IOException {
        location = Files.createTempDirectory("tspace").toFile();
        System.setProperty("watt.server.tspace.location", location.getPath());
        System.setProperty("watt.server.tspace.max", "1000");
    }

    @Test
    public void a_reservationWritesUpToItsSizeAndRefusesOverBudget() throws Exception {
        ReservationAgent agent = ReservationAgent.current();
        Reservation r = agent.createReservation(100);
        // The soft reference is the string key that getReservation takes, and it names the backing
        // file in the location.
        assertEquals("0", r.getSoftReference());
        assertTrue(new File(location, "DocRes0.dat").exists());
        assertEquals("0", agent.getReservation("0").getSoftReference());

        OutputStream out = r.getOutputStream();
        out.write(new byte[100], 0, 100);
        try {
            // The stream takes exactly the reserved 100 bytes; the 101st is refused with
            // IOException.
            out.write(1);
            fail("101st byte accepted");
        } catch (IOException e) {
            assertEquals("Data written exceeds the reserved temporary space", e.getMessage());
        }

        // retries the garbage collection for about 55 s; meanwhile the agent serves other calls
        FutureTask<Reservation> over = new FutureTask<>(() -> agent.createReservation(950));
        // This runs on its own thread because the call blocks for the whole retry period before it
        // fails.
        new Thread(over).start();
        // The pause lets the other thread reach its retry loop before the lookup below.
        Thread.sleep(2000);
        long asked = System.currentTimeMillis();
        assertEquals("0", agent.getReservation("0").getSoftReference());
        // The lookup answers within 5 s while the retry is running, so the retry does not hold the
        // agent against other callers.
        assertTrue(System.currentTimeMillis() - asked < 5000);
        try {
            over.get();
            fail("over budget");
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof InsufficientSpaceException);
            // The failed reservation adds nothing: only the first reservation's 100 stays in use.
            assertEquals(100, agent.getStorageInUse());
        }
        assertEquals(100, r.getReservationSize());
    }

    @Test
    public void b_reservationDataTravelsAsIData() throws Exception {
        Reservation_FileImpl r = (Reservation_FileImpl) ReservationAgent.current().createReservation(10);
        r.getOutputStream().write(new byte[4], 0, 4);
        IData data = r.getIData();
        // The reservation's fields sit in a nested IData under the key "data". Numbers are stored
        // as strings: 4 bytes written, 10 reserved.
        IDataCursor c = ((IData) com.wm.data.ValuesEmulator.get(data, "data")).getCursor();
        assertTrue(c.first("inUse"));
        assertEquals("4", c.getValue());
        assertTrue(c.first("reserved"));
        assertEquals("10", c.getValue());
        assertTrue(c.first("filename"));
        String file = (String) c.getValue();
        assertTrue(file.endsWith("DocRes" + r.getSoftReference() + ".dat"));
        // The cursor is released once all three keys have been read.
        c.destroy();

        Reservation_FileImpl copy = new Reservation_FileImpl();
        copy.setIData(data);
        assertEquals(10, copy.getReservationSize());
        assertEquals(4, copy.getUsed());
        // Rebuilding from the IData keeps the size, the used count and the file's URL, but the
        // copy gets a soft reference of its own.
        assertNotEquals(r.getSoftReference(), copy.getSoftReference());
        assertEquals(new File(file).toURL(), copy.getLocation());
    }

    /**
     * Threads that ask for the agent before it exists all get the same, initialized agent (other
     * files in the location make its start take a while).
     */
    @Test
    public void c_firstCallsTogetherGetOneInitializedAgent() throws Exception {
        for (int i = 0; i < 1000; i++)
            new File(location, "other" + i).createNewFile();
        // Private static field set through reflection. Nulling it each round forces current() to
        // build a new agent while two threads race for it.
        Field singleton = ReservationAgent.class.getDeclaredField("Singleton");
        singleton.setAccessible(true);
        for (int round = 0; round < 50; round++) {
            singleton.set(null, null);
            // The two-party barrier releases both threads together, so their current() calls
            // overlap.
            CyclicBarrier start = new CyclicBarrier(2);
            ReservationAgent[] got = new ReservationAgent[2];
            boolean[] ready = new boolean[2];
            Thread[] threads = new Thread[2];
            for (int i = 0; i < 2; i++) {
                int n = i;
                threads[i] = new Thread(() -> {
                    try {
                        start.await();
                    } catch (Exception e) {
                    }
                    got[n] = ReservationAgent.current();
                    // isInitialized is read straight after current() returns, so a thread handed
                    // an agent that was still starting would record false.
                    ready[n] = got[n].isInitialized();
                });
                threads[i].start();
            }
            for (Thread t : threads)
                t.join();
            assertSame(got[0], got[1]);
            assertTrue(ready[0] && ready[1]);
        }
    }

    /** Handles made on one thread while others are finalized on another keep refCount exact. */
    @Test
    public void d_refCountCountsHandlesMadeWhileOthersAreFinalized() throws Exception {
        // Per the assertion, each handle built on data adds one to refCount and each finalize call
        // takes one away. Adding 2n and removing n leaves n.
        ReservationData data = new ReservationData_FileImpl();
        int n = 200000;
        Reservation_FileImpl[] old = new Reservation_FileImpl[n];
        Reservation_FileImpl[] made = new Reservation_FileImpl[n];
        for (int i = 0; i < n; i++)
            old[i] = new Reservation_FileImpl(data);
        Thread finalizer = new Thread(() -> {
            for (Reservation_FileImpl r : old) {
                try {
                    // finalize is called directly, on its own thread, so removals run at the same
                    // time as the additions in the loop below.
                    r.finalize();
                } catch (Throwable t) {
                }
            }
        });
        finalizer.start();
        for (int i = 0; i < n; i++)
            made[i] = new Reservation_FileImpl(data);
        finalizer.join();
        assertEquals(n, data.refCount);
        // This keeps the made handles reachable until after the assertion, so the collector cannot
        // finalize them and lower refCount during the check.
        Reference.reachabilityFence(made);
    }
}
