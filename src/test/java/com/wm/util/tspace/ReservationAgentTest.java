package com.wm.util.tspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ReservationAgentTest {

    private static File location;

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
        assertEquals("0", r.getSoftReference());
        assertTrue(new File(location, "DocRes0.dat").exists());
        assertEquals("0", agent.getReservation("0").getSoftReference());

        OutputStream out = r.getOutputStream();
        out.write(new byte[100], 0, 100);
        try {
            out.write(1);
            fail("101st byte accepted");
        } catch (IOException e) {
            assertEquals("Data written exceeds the reserved temporary space", e.getMessage());
        }

        try {
            agent.createReservation(950);   // retries the garbage collection for about 55 s
            fail("over budget");
        } catch (InsufficientSpaceException e) {
            assertEquals(100, agent.getStorageInUse());
        }
        assertEquals(100, r.getReservationSize());
    }

    @Test
    public void b_reservationDataTravelsAsIData() throws Exception {
        Reservation_FileImpl r = (Reservation_FileImpl) ReservationAgent.current().createReservation(10);
        r.getOutputStream().write(new byte[4], 0, 4);
        IData data = r.getIData();
        IDataCursor c = ((IData) com.wm.data.ValuesEmulator.get(data, "data")).getCursor();
        assertTrue(c.first("inUse"));
        assertEquals("4", c.getValue());
        assertTrue(c.first("reserved"));
        assertEquals("10", c.getValue());
        assertTrue(c.first("filename"));
        String file = (String) c.getValue();
        assertTrue(file.endsWith("DocRes" + r.getSoftReference() + ".dat"));
        c.destroy();

        Reservation_FileImpl copy = new Reservation_FileImpl();
        copy.setIData(data);
        assertEquals(10, copy.getReservationSize());
        assertEquals(4, copy.getUsed());
        assertNotEquals(r.getSoftReference(), copy.getSoftReference());
        assertEquals(new File(file).toURL(), copy.getLocation());
    }
}
