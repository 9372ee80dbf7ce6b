package com.wm.net.http;

/**
 * The http handler found through java.protocol.handler.pkgs (see Config.setProtocolPath):
 * NetURLConnection serves http URLs.
 */
public class Handler extends com.wm.net.URLStreamHandlerFactory.Handler {

    public Handler() {
        super(80);
    }
}
