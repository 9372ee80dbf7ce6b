package com.wm.util.tspace;

import java.io.File;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton class used to manage 'temporary' disk storage for a JVM. It
 * maintains GC assertions regarding the life-cycle of temporary storage space
 * by tracking the avaialability of references to 'resevations' for 
 * temporary storage space.
 */
public class ReservationAgent {
    static final String STORAGE_MAX_PROP = "watt.server.tspace.max";
    static final String STORAGE_LOCATION_PROP = "watt.server.tspace.location";
    /**
     * 52,428,800 bytes. Used when the property is absent or does not parse.
     */
    static final long STORAGE_MAX_DEFAULT = 50 * 1024 * 1024;

    private static ReservationAgent Singleton;

    protected Map garbageByID;
    protected Map reservationsByID;
    protected long storageMax;
    protected long storageInUse;
    protected String storageLocation;
    protected Object reservationLock = new Object();

    protected int entryID;  // pool of unique identifier for reservation entries
    protected int garbageID;
    protected boolean initialized;


    /**
     * Used to get the singleton Reservation Agent
     * @return the singleton Reservation Agent.
     */
    public static synchronized ReservationAgent current() {
        // If init fails, the caller gets null and the next call tries again from scratch.
        if (Singleton == null) {
            Singleton = new ReservationAgent();
            try {
                Singleton.init();

            } catch (ReservationException e) {
                Singleton = null;
                e.printStackTrace();
            }
        }

        return Singleton;
    }

    protected ReservationAgent() {

        garbageByID = new HashMap();
        reservationsByID = new HashMap();

        initialized = false;
    }

    /**
     * Used to initialize the reservation agent
     * @throws ReservationException if an error is enountered during initialization
     */

    protected void init() throws ReservationException {
        // A second call returns at once and does not clear the storage location again.
        synchronized (this) {
            if (initialized)
                return;

            // get disk location to call home for tmp storage
            storageLocation = System.getProperty(STORAGE_LOCATION_PROP);
            if (storageLocation == null || storageLocation.length() == 0)
                storageLocation = System.getProperty("java.io.tmpdir");

            // normalize path separators and ensure a trailing separator
            storageLocation = storageLocation.replace('\\', File.separatorChar);
            storageLocation = storageLocation.replace('/', File.separatorChar);
            // A trailing separator is required because file names are built later by plain
            // concatenation onto this path.
            if (File.separatorChar != storageLocation.charAt(storageLocation.length() - 1)) {
                storageLocation += File.separatorChar;
            }
            // create the location if it does not exist
            try {
                File parent = new File(storageLocation);
                if (!parent.exists())
                    parent.mkdirs();

            } catch (Exception e) {
                throw new ReservationException(e);
            }

            // determine the maximum size that may be reserved, via configuration
            String s = System.getProperty(STORAGE_MAX_PROP);
            if (s != null) {
                try {
                    // Parses with the default locale and stops at the first character it cannot
                    // use, so "100MB" gives 100.
                    Number num = NumberFormat.getInstance().parse(s);
                    storageMax = num.longValue();
                } catch (ParseException pe) {
                    storageMax = STORAGE_MAX_DEFAULT;
                }
            } else
                storageMax = STORAGE_MAX_DEFAULT;

            entryID = 0;
            garbageID = 0;
            // Deletes leftover DocRes*.dat files. IDs restart at 0, so old files would otherwise
            // clash with new names. This runs while current() already returns this instance to
            // this thread, because the singleton is assigned before init; other threads wait in
            // current() until init ends.
            ReservationData_FileImpl.releaseAllResources();
            initialized = true;
        } // synchronized
    }

    /**
     * Used to Create a Reservation for Temporary Space for a JVM
     * @param size the size to be reserved
     * @return Reservation - the object containing the entry and associated I/O resources for the reserved space
     * @throws ReservationException thrown if unable to create reservation for the given size
     * @see Reservation, ReservationException
     */
    public Reservation createReservation(long size)
            throws ReservationException {
        Reservation reservation;

        synchronized (reservationLock) {
            // see if enough aggregate tmp space is available to cover the new reservation
            if (storageMax < storageInUse + size) {
                if (!requestSpace(storageInUse + size - storageMax)) {
                    // NOT available, must throw
                    throw new InsufficientSpaceException();
                }
            }
            ReservationData res = new ReservationData_FileImpl();
            res.initResources();
            res.setReservationSize(size);
            storageInUse += size;
            reservationsByID.put(res.getID(), res);
            reservation = new Reservation_FileImpl(res);
        } // synchronized(reservationLock)

        return reservation;
    }

    /**
     * Get the reference to a Reservation. Null is returned if no entry exists for the given id
     * This api is functionally identical to getReservationByReference()
     * @param reservationId the id of the reservation to be retrieved
     * @return Reservation the reservation corresponding to the passed identifier 
     */
    public Reservation getReservation(String reservationId) {
        if (reservationId == null)
            return null;

        ReservationData r;
        Reservation res = null;
        synchronized (reservationLock) {
            r = (ReservationData) reservationsByID.get(reservationId);
            if (r == null) {
                // A reservation already moved to garbage but not yet reclaimed can be revived by
                // ID. Once it is reclaimed its file is gone and null is returned.
                r = (ReservationData) garbageByID.get(reservationId);
                if (r != null) {
                    // 'reclaim' collectable reservation
                    garbageByID.remove(r.getID());
                    reservationsByID.put(r.getID(), r);
                }
            }
            if (r != null)
                res = new Reservation_FileImpl(r);

        }
        return res;
    }

    public Reservation getReservationByReference(String ref) {
        return getReservation(ref);
    }

    /**
     * Used to 'resize' or 'realloate' a Reservaion
     * @param reservation the Reservation to be resized
     * @param size the newsize
     * @throws ReservationException thrown if unable to resize the reservation
     */
    public void resizeReservation(Reservation reservation, long size)
            throws ReservationException {
        if (reservation == null)
            throw new NullPointerException("reservation");
        if (size <= 0)
            throw new IllegalArgumentException("size");

        synchronized (reservationLock) {
            ReservationData data = ((Reservation_FileImpl) reservation).getReservationData();
            long original = data.getReservationSize();
            // Example: 60 in use, this reservation holds 20, new size 50, so 90 is required.
            long required = storageInUse - original + size;

            if (storageMax < required) {
                if (!requestSpace(required - storageMax)) {
                    // NOT available, must throw
                    throw new InsufficientSpaceException();
                }
            }
            // Throws when size is below the bytes already written; storageInUse is then left
            // unchanged.
            data.setReservationSize(size);
            storageInUse = storageInUse - original + size;
        } // synchronized(reservationLock)
    }

    /**
     * Frees unreferenced reservations after finalization, then tries up to ten rounds of gc. The
     * waits between rounds grow 1s, 2s, up to 10s, about 55s in the worst case. Callers hold
     * reservationLock; the waits release it, so other reservation calls go on meanwhile.
     */
    protected boolean requestSpace(long size) {
        System.runFinalization();
        updateGarbageList();
        long released = reclaimSpace(size);

        if (released >= size)
            return true;

        for (int i = 0; i < 10; i++) {
            System.gc();
            updateGarbageList();
            // Each round asks only for what is still missing. Example: need 100 and 30 freed, so
            // the next round asks for 70.
            size = size - released;
            released = reclaimSpace(size);

            if (released >= size)
                return true;
            else {
                long inUse = storageInUse;
                try {
                    reservationLock.wait(1000 * (i + 1));
                } catch (Exception e) {
                }
                // space taken or freed by other calls during the wait changes what is missing
                size += storageInUse - inUse;
            }
        }  // for

        return false;
    }

    /**
     * Moves reservations with refCount 0 to the garbage list. Their streams are closed, but their
     * files stay so getReservation can still reclaim them.
     */
    protected void updateGarbageList() {
        Object[] list = reservationsByID.values().toArray();
        if (list == null || list.length == 0)
            return;
        ReservationData data;
        for (int i = 0; i < list.length; i++) {
            data = (ReservationData) list[i];
            // if no references remaining, move to garbage list
            if (data.refCount == 0) {
                data.releaseIOResources();  // close open streams, etc
                garbageByID.put(data.getID(), data);
                reservationsByID.remove(data.getID());
            }
        }
    }
    // this method is used to maintain GC behavior between aggregate reserved space and actually freed space

    protected long reclaimSpace(long size) {
        if (size <= 0)
            return 0;

        Object[] list = garbageByID.values().toArray();
        ReservationData rev;
        long available;
        long released = 0;

        // Visits garbage in ascending gcID order, so the earliest finalized handles are freed
        // first.
        for (int i = 0; i < list.length; i++) {
            rev = getNext(list);

            if (rev.refCount == 0) {
                available = rev.getReservationSize();
                rev.releaseData();
                garbageByID.remove(rev.getID());

                storageInUse = storageInUse - available;
                released += available;
                // correct degradation of tmp storage caused by liberal reservation sizing algorithm
                if (released > size) {
                    if ((storageMax - storageInUse) > (storageMax * 20) / 100)
                        break;
                }
            }
        }
        return released;
    }

    // superimpose garbage ordering on the garbageByID object
    private ReservationData getNext(Object[] list) {
        // Starting above every issued gcID means any entry can be chosen. Called once per element,
        // so a non-null entry always remains.
        int id = garbageID + 1;
        ReservationData data;
        int selected = -1;

        for (int i = 0; i < list.length; i++) {
            if (list[i] == null)
                continue;

            data = (ReservationData) list[i];
            if (data.gcID < id) {
                selected = i;
                id = data.gcID;
            }
        }
        data = (ReservationData) list[selected];
        list[selected] = null;
        return data;
    }

    protected int getEntryID() {
        // Post-increment, so the first ID is 0.
        return entryID++;
    }

    protected int getGarbageID() {
        return garbageID++;
    }

    public long getStorageInUse() {
        return storageInUse;
    }

    public long getStorageMax() {
        return storageMax;
    }

    public String getStorageLocation() {
        return storageLocation;
    }

    public int getReservationCount() {
        return reservationsByID.size();
    }

    public boolean isInitialized() {
        return initialized;
    }
}
