package com.wm.net.https;

/**
 * The https handler found through java.protocol.handler.pkgs (see Config.setProtocolPath):
 * NetURLConnection serves https URLs.
 */
public class Handler extends com.wm.net.URLStreamHandlerFactory.Handler {

    public Handler() {
        super(443);
    }
}
