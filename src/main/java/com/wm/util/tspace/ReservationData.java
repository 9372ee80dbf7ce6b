/*
 * Abstract holder for the bookkeeping of one temporary-storage reservation: its id, reserved byte
 * count, bytes written, live-handle count and a garbage order number, with subclasses supplying
 * the storage and streams. ReservationAgent creates, moves and frees these objects, reading
 * refCount to find unreferenced ones and gcID to free the oldest first. getIData and setIData copy
 * the counters as strings.
 */
package com.wm.util.tspace;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.coder.IDataCodable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

// reservation storage data container
public abstract class ReservationData implements IDataCodable {
    protected String id;
    protected long reserved;
    protected long inUse;
    /**
     * Raised and lowered by Reservation_FileImpl handles; at zero the agent moves this data to its
     * garbage list.
     */
    protected int refCount = 0;
    protected int gcID;

    public ReservationData() {
        id = Integer.toString(ReservationAgent.current().getEntryID());
    }

    public String getID() {
        return id;
    }

    public long getReservationSize() {
        return reserved;
    }

    protected void setReservationSize(long size)
            throws ReservationException {
        // The new size is kept even when the exception is thrown, e.g. resizing to 5 with inUse 8
        // leaves reserved at 5.
        reserved = size;
        if (inUse > reserved)
            throw new InsufficientSpaceException();
    }

    public long getUsed() {
        return inUse;
    }

    protected abstract void initResources()
            throws ReservationInitException;

    protected abstract void releaseIOResources();

    protected abstract void releaseData();

    public abstract InputStream getInputStream()
            throws IOException;

    public abstract OutputStream getOutputStream()
            throws IOException;

    public abstract URL getLocation()
            throws UnsupportedOperationException;

    //
    // IDataCodable Implementation
    //
    public void setIData(IData data) {
        IDataCursor cursor;

        cursor = data.getCursor();

        if (cursor.first("gcID"))
            gcID = Integer.parseInt((String) cursor.getValue());

        // inUse is restored before reserved so that the size check compares against the stored
        // usage.
        if (cursor.first("inUse"))
            inUse = Long.parseLong((String) cursor.getValue());

        try {
            if (cursor.first("reserved"))
                setReservationSize(Long.parseLong((String) cursor.getValue()));
        } catch (ReservationException re) {
            throw new IllegalStateException(re.getLocalizedMessage());
        }

        // The restored data gets a fresh id and no references instead of stored ones, which
        // getIData never writes.
        id = Integer.toString(ReservationAgent.current().getEntryID());
        refCount = 0;

        cursor.destroy();
    }

    public IData getIData() {
        IData data = IDataFactory.create();
        IDataCursor cursor;

        cursor = data.getCursor();
        cursor.insertAfter("gcID", Integer.toString(gcID));
        cursor.insertAfter("inUse", Long.toString(inUse));
        cursor.insertAfter("reserved", Long.toString(reserved));
        cursor.destroy();
        return data;
    }
} // ReservationData
