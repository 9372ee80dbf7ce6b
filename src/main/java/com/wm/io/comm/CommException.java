package com.wm.io.comm;

/**
 * Thrown when a communication link cannot be set up or used.
 */
public class CommException extends Exception {

    public CommException(String message) {
        super(message);
    }
}
