package com.wm.util.tspace;

/**
 * Thrown when the space asked for exceeds what is left of the temporary-space budget.
 */
public class InsufficientSpaceException extends ReservationException {

    public InsufficientSpaceException() {
        super("Insufficient temporary space for the reservation");
    }
}
