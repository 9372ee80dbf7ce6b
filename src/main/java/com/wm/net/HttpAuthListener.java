package com.wm.net;

/**
 * Answers every authentication challenge of one connection, in place of the handlers of
 * HttpAuthManager, when a caller sets it on the connection.
 */
public interface HttpAuthListener {

    /** The whole Authorization value for the challenge; null gives up. */
    String getHttpAuth(String challenge);
}
