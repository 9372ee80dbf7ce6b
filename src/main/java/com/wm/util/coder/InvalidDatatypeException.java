package com.wm.util.coder;

import java.io.IOException;

/**
 * Thrown by a coder that meets a value of a type it cannot encode or decode.
 */
public class InvalidDatatypeException extends IOException {

    public InvalidDatatypeException(String msg) {
        super(msg);
    }
}
