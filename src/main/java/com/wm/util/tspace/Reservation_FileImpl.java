/*
 * Gives callers a handle on a reservation's data and counts live handles for the agent. Each
 * handle built from data raises refCount. Its finalizer lowers the count and stamps a gcID from
 * the agent's counter, so the agent can later spot data with no handles and free the oldest first.
 * Output is wrapped to count written bytes against the reserved size, and both stream wrappers
 * keep the handle reachable while they are reachable themselves.
 */
package com.wm.util.tspace;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.coder.IDataCodable;
import com.wm.util.resources.UtilExceptionBundle;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ResourceBundle;

public class Reservation_FileImpl implements Reservation, IDataCodable {

    protected final static String BundleName = "com.wm.util.resources.UtilExceptionBundle";

    protected ReservationData data;

    // For serialization
    public Reservation_FileImpl() {
    }

    /**
     * Only this constructor counts a reference; a handle made by the no-arg constructor and
     * setIData leaves the new data's refCount at 0.
     */
    protected Reservation_FileImpl(ReservationData data) {
        this.data = data;
        // Locked on the data so that handles made and finalized on different threads don't lose
        // count updates.
        synchronized (data) {
            data.refCount++;
        }
    }

    /**
     * The id can be passed to ReservationAgent.getReservation to get a new handle on the same
     * data.
     */
    public String getSoftReference() {
        return data.getID();
    }

    public long getReservationSize() {
        return data.getReservationSize();
    }

    public long getUsed() {
        return data.getUsed();
    }

    public InputStream getInputStream()
            throws IOException {
        return new ReservationInputStream(data.getInputStream(), this);
    }

    public OutputStream getOutputStream()
            throws IOException {
        return new ReservationOutputStream(data.getOutputStream(), this);
    }

    public URL getLocation()
            throws UnsupportedOperationException {
        return data.getLocation();
    }

    protected ReservationData getReservationData() {
        return data;
    }

    protected void finalize()
            throws Throwable {
        synchronized (data) {
            data.refCount--;
        }
        // Each finalized handle takes the next number, so among finalized handles the earliest has
        // the smallest gcID and its data is freed first by the agent.
        data.gcID = ReservationAgent.current().getGarbageID();
        data = null;

        super.finalize();
    }

    public String toString() {
        return data.getID();
    }

    protected static String getStringFromBundle(String key) {
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(BundleName);
            return bundle.getString(key);
        } catch (Exception e) {
            // A missing bundle or key yields null, which then becomes the IOException message.
            return null;
        }
    }

    //
    // IDataCodable Implementation
    //
    public void setIData(IData idata) {
        data = new ReservationData_FileImpl();
        data.setIData((IData) ValuesEmulator.get(idata, "data"));
    }

    public IData getIData() {
        IData idata = IDataFactory.create(1);
        ValuesEmulator.put(idata, "data", data.getIData());

        return idata;
    }

    protected static class ReservationOutputStream extends BufferedOutputStream {
        /**
         * Holding the handle keeps it from being finalized, so its data stays counted while the
         * stream is reachable.
         */
        protected Reservation_FileImpl rev;

        public ReservationOutputStream(OutputStream os, Reservation_FileImpl rev) {
            super(os);
            this.rev = rev;
        }

        public void write(byte b)
                throws IOException {
            synchronized (rev.data) {
                super.write(b);
                rev.data.inUse++;

                // The count is raised before the check, so a byte past the limit is already
                // buffered and counted when the exception is thrown.
                if (rev.data.inUse > rev.data.reserved)
                    throw new IOException(getStringFromBundle(UtilExceptionBundle.RESV_DATAINUSE_GT_DATARESERVED));
            }
        }

        public void write(int b)
                throws IOException {
            synchronized (rev.data) {
                super.write(b);
                rev.data.inUse++;
                if (rev.data.inUse > rev.data.reserved)
                    throw new IOException(getStringFromBundle(UtilExceptionBundle.RESV_DATAINUSE_GT_DATARESERVED));
            }
        }

        public void write(byte[] b, int offset, int len)
                throws IOException {
            synchronized (rev.data) {
                super.write(b, offset, len);
                // Counts the whole slice at once, e.g. with reserved 10 and inUse 8, writing 4
                // bytes gives 12 and throws.
                rev.data.inUse = rev.data.inUse + len;
                if (rev.data.inUse > rev.data.reserved)
                    throw new IOException(getStringFromBundle(UtilExceptionBundle.RESV_DATAINUSE_GT_DATARESERVED));
            }
        }

        protected void finalize()
                throws Throwable {
            rev = null;
            super.finalize();
        }
    } // class ReservationOutputStream

    protected static class ReservationInputStream extends BufferedInputStream {
        protected Reservation_FileImpl rev;

        public ReservationInputStream(InputStream is, Reservation_FileImpl rev) {
            super(is);
            this.rev = rev;
        }

        protected void finalize()
                throws Throwable {
            rev = null;
            super.finalize();
        }
    } // class ReservationInputStream
}
