package com.wm.util.tspace;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * A reservation of temporary space, with the streams to write and read the reserved data.
 */
public interface Reservation {

    public String getSoftReference();

    public long getReservationSize();

    public long getUsed();

    public InputStream getInputStream()
            throws IOException;

    public OutputStream getOutputStream()
            throws IOException;

    public URL getLocation()
            throws UnsupportedOperationException;
}
