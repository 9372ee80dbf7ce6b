/*
 * Backs a reservation with one file in the agent's storage directory, named from the reservation's
 * id, and supplies the streams on it. initResources creates the file when the reservation is made,
 * and getOutputStream hands out one shared stream that releaseIOResources closes. releaseData
 * deletes the file once the agent frees the reservation. releaseAllResources clears leftover files
 * of the same naming pattern from the directory.
 */
package com.wm.util.tspace;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.util.coder.IDataCodable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ReservationData_FileImpl extends ReservationData implements IDataCodable {
    static final String FILENAME_PREFIX = "DocRes";
    static final String FILENAME_SUFFIX = ".dat";

    protected String filename;
    protected OutputStream ostream;

    public ReservationData_FileImpl() {
        String s = ReservationAgent.current().storageLocation;
        // The agent's storageLocation ends with a separator, so id 7 gives DocRes7.dat directly
        // inside that directory.
        filename = s + FILENAME_PREFIX + id + FILENAME_SUFFIX;
    }

    public InputStream getInputStream()
            throws IOException {
        return new FileInputStream(filename);
    }

    public OutputStream getOutputStream()
            throws IOException {
        // One stream is shared by every caller until it is closed, and a reopened stream appends
        // so that bytes already written stay.
        if (ostream == null) {
            File location = new File(filename);
            if (location.exists())
                ostream = new FileOutputStream(filename, true);
            else
                ostream = new FileOutputStream(location);
        }
        return ostream;
    }

    protected void initResources()
            throws ReservationInitException {
        try {
            File location = new File(filename);
            // An existing file means a name clash, so creation fails rather than overwriting it.
            if (location.exists())
                throw new ReservationInitException("File already exists");
            else
                ostream = new FileOutputStream(location);
        } catch (IOException ioe) {
            throw new ReservationInitException(ioe);
        }
    }

    // Expected to release -all- resources _other than_ the physical asset reserved
    protected void releaseIOResources() {
        // ostream is cleared only after a successful close, so the next getOutputStream opens a
        // new appending stream.
        if (ostream != null) {
            try {
                ostream.close();
                ostream = null;
            } catch (IOException ioe) {
            }
        }
    }

    // Expected to remove and realease the physical asset which was reserved
    protected void releaseData() {
        try {
            File location = new File(filename);
            if (location.exists())
                location.delete();

            // Only usage is zeroed; the reserved size stays for the agent to subtract from its
            // total.
            inUse = 0;
        } catch (Throwable t) {
        }
    }

    protected static void releaseAllResources() {
        String s = ReservationAgent.current().storageLocation;
        if (s == null)
            return;

        try {
            File parent = new File(s);
            File[] list = parent.listFiles();
            if (list == null || list.length == 0)
                return;

            String name;
            for (int i = 0; i < list.length; i++) {
                if (list[i].isFile()) {
                    name = list[i].getName();
                    // Matches every DocRes*.dat file in the directory, whichever reservation made
                    // it; any failure ends the sweep quietly.
                    if (name.startsWith(FILENAME_PREFIX) && name.endsWith(FILENAME_SUFFIX))
                        list[i].delete();
                }
            }
        } catch (Exception ioe) {
        }
    }

    public URL getLocation()
            throws UnsupportedOperationException {
        URL loc = null;

        File location = new File(filename);
        if (location.exists()) {
            try {
                loc = location.toURL();
            } catch (MalformedURLException mue) {
                throw new UnsupportedOperationException(mue.getLocalizedMessage());
            }
        }
        // Null when the file has been deleted or was never created.
        return loc;
    }

    //
    // IDataCodable Implementation
    //

    public void setIData(IData data) {
        super.setIData(data);
        // The file name comes from the stored data, while the superclass assigned a new id, so the
        // two need not match.
        filename = ValuesEmulator.getString(data, "filename");
    }

    public IData getIData() {
        IData data = super.getIData();
        ValuesEmulator.put(data, "filename", filename);
        return data;
    }
}
