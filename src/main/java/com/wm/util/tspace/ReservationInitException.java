package com.wm.util.tspace;

import java.io.IOException;

/**
 * Thrown when the resources of a reservation cannot be set up.
 */
public class ReservationInitException extends ReservationException {

    public ReservationInitException(String message) {
        super(message);
    }

    public ReservationInitException(IOException cause) {
        super(cause);
    }
}
