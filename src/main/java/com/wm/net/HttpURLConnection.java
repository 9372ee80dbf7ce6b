package com.wm.net;

import com.wm.util.EncUtil;
import com.wm.util.ProxySettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The state an HTTP client connection shares with its subclass NetURLConnection, which does the
 * socket work: the request and response headers, the streams, the proxy settings (taken from
 * ProxySettings when the connection is made), the cookies received and the body to post.
 */
public abstract class HttpURLConnection extends java.net.HttpURLConnection {

    protected HttpHeader requestHeader;
    protected HttpHeader responseHeader;
    protected AuthenticationHandler authHandler;
    protected boolean usingProxy;
    protected boolean outputOpen;
    protected int defaultPort;

    protected String proxyHost;
    protected String proxyPort;
    protected String proxyUser;
    protected String proxyPass;
    protected String gSecureProxyHost;
    protected String gSecureProxyPort;
    protected String gSecureProxyUser;
    protected String gSecureProxyPass;

    protected InputStream inputStream;
    protected OutputStream outputStream;
    protected PostOutput postOutput;

    /** Cookies received on this connection: host, then cookie name, then "name=value". */
    protected Map<String, Map<String, String>> cookies;
    protected URL baseUrl;

    /** Redirects followed before the request fails. */
    protected int maxRedirects;
    /** Read timeout of the sockets in milliseconds; 0 waits for ever. */
    protected int gTimeout;

    /** Answers the challenges of this connection in place of HttpAuthManager when set. */
    HttpAuthListener authListener;

    protected HttpURLConnection(URL url) {
        super(url);
        requestHeader = new HttpHeader(HttpHeader.GET, url);
        proxyHost = ProxySettings.getHttpProxyHost();
        proxyPort = ProxySettings.getHttpProxyPort();
        proxyUser = ProxySettings.getHttpProxyUser();
        // a password is only looked up for a user, so no password manager is asked in vain
        proxyPass = isEmpty(proxyUser) ? null : clear(ProxySettings.getHttpProxyPass());
        gSecureProxyHost = ProxySettings.getSecureHttpProxyHost();
        gSecureProxyPort = ProxySettings.getSecureHttpProxyPort();
        gSecureProxyUser = ProxySettings.getSecureHttpProxyUser();
        gSecureProxyPass =
            isEmpty(gSecureProxyUser) ? null : clear(ProxySettings.getSecureHttpProxyPass());
        gTimeout = 0;
        maxRedirects = 5;
        cookies = new HashMap<String, Map<String, String>>();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private static String clear(Object pass) {
        return pass == null ? null : pass.toString();
    }

    /** No proxy bypass list exists, so every host goes through a configured proxy. */
    boolean isProxyAllowed(String host) {
        return true;
    }

    /** The read timeout set here is the one the sockets are given. */
    public void setReadTimeout(int timeout) {
        super.setReadTimeout(timeout);
        gTimeout = timeout;
    }

    HttpAuthListener getAuthListener() {
        return authListener;
    }

    /**
     * Readies the request header for the current url: request line of the given method, Host,
     * and the cookies stored for the host.
     */
    void genQuery(int type) {
        requestHeader.setRequestType(type);
        requestHeader.setRequestUrl(url);
        requestHeader.setUsingProxy(usingProxy);
        String host = url.getHost();
        if (url.getPort() > 0) {
            host = host + ":" + url.getPort();
        }
        requestHeader.setField("Host", host);
        Map<String, String> stored = cookies.get(url.getHost());
        if (stored == null || stored.isEmpty()) {
            requestHeader.clearField("Cookie");
        } else {
            StringBuilder sb = new StringBuilder();
            for (String c : stored.values()) {
                if (sb.length() > 0) {
                    sb.append("; ");
                }
                sb.append(c);
            }
            requestHeader.setField("Cookie", sb.toString());
        }
    }

    /** Stores the Set-Cookie values received from host, a later value replacing its name. */
    void updateCookieList(Map<String, Map<String, String>> store, String[] setCookies, String host) {
        for (String c : setCookies) {
            String pair = c.split(";", 2)[0].trim();
            int eq = pair.indexOf('=');
            if (eq > 0) {
                Map<String, String> stored = store.get(host);
                if (stored == null) {
                    stored = new LinkedHashMap<String, String>();
                    store.put(host, stored);
                }
                stored.put(pair.substring(0, eq).trim(), pair);
            }
        }
    }

    void removeCookie(URL u) {
        cookies.remove(u.getHost());
    }

    /** Closes the streams, and so the socket; the next request connects again. */
    public void disconnect() {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
        }
        try {
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (IOException e) {
        }
        connected = false;
    }

    /** The status code of the last response read; -1 before any. */
    public int getResponseCode() {
        return responseHeader == null ? -1 : responseHeader.getResponseCode();
    }

    public String getResponseMessage() {
        return responseHeader == null ? null : responseHeader.getResponseMessage();
    }

    /**
     * The body to post. The request is sent by getInputStream; a GET becomes a POST.
     */
    public synchronized OutputStream getOutputStream() throws IOException {
        if (postOutput == null) {
            if (method.equals("GET")) {
                method = "POST";
            }
            if (!connected) {
                connect();
            }
            postOutput = new PostOutput();
            outputOpen = true;
        }
        return postOutput;
    }

    /** The body to post, buffered so that a retry can send it again. */
    protected class PostOutput extends ByteArrayOutputStream {

        /** Writes the current request header, with the body's Content-Length, and the body. */
        public void writeToStream(OutputStream out) throws IOException {
            genQuery(HttpHeader.getMethodValue(method));
            requestHeader.setField("Content-Length", String.valueOf(size()));
            out.write(EncUtil.getNetBytes(requestHeader.toString()));
            writeTo(out);
        }
    }
}
