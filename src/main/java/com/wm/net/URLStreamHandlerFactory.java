package com.wm.net;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Serves http and https URLs with NetURLConnection; NetURLConnection.init installs it when
 * watt.net.useURLFactory is true. Other protocols keep the JDK's handlers.
 */
public class URLStreamHandlerFactory implements java.net.URLStreamHandlerFactory {

    public URLStreamHandler createURLStreamHandler(String protocol) {
        if (protocol.equalsIgnoreCase("http") || protocol.equalsIgnoreCase("https")) {
            return new Handler(protocol.equalsIgnoreCase("https") ? 443 : 80);
        }
        return null;
    }

    /** Opens a NetURLConnection; the http and https handler packages use it too. */
    public static class Handler extends URLStreamHandler {

        private final int port;

        public Handler(int defaultPort) {
            port = defaultPort;
        }

        protected URLConnection openConnection(URL url) {
            return new NetURLConnection(url);
        }

        protected int getDefaultPort() {
            return port;
        }
    }
}
