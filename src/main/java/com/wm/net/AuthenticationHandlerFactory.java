package com.wm.net;

/**
 * Makes AuthenticationHandlers for the challenges it accepts. Callers register factories with
 * HttpAuthManager.registerHandlerFactory; the one with the highest weight that accepts a
 * challenge answers it.
 */
public interface AuthenticationHandlerFactory {

    int getWeight();

    String getName();

    boolean canProcess(String challenge);

    AuthenticationHandler create();
}
