package com.wm.net;

/**
 * Answers an HTTP authentication challenge (a WWW-Authenticate or Proxy-Authenticate value).
 * Made by an AuthenticationHandlerFactory registered with HttpAuthManager.
 */
public interface AuthenticationHandler {

    /** True if this handler can answer the challenge. */
    boolean canProcess(String challenge);

    /** The whole Authorization value for the challenge, e.g. "Basic dTpw"; null if none. */
    String getHttpAuth(String challenge);

    /** True if the answer must go on the same connection as the challenge. */
    boolean needKeepAlive();
}
