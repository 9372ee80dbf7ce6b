package com.wm.util.tspace;

/**
 * Thrown when temporary space cannot be reserved or set up.
 */
public class ReservationException extends Exception {

    public ReservationException() {
        super();
    }

    public ReservationException(String message) {
        super(message);
    }

    public ReservationException(Throwable cause) {
        super(cause);
    }
}
