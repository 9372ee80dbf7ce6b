package com.wm.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The header of an HTTP message: a request being built (kind = its method value, see
 * getMethodValue) or a response being parsed (kind 2). Field names of a parsed response are kept
 * in canonical capitalisation ("WWW-Authenticate", "Content-Length"); lookups by name ignore case.
 */
public class HttpHeader {

    public static final int GET      = 0;
    /** A parsed response; as a method value, a method this class does not know. */
    public static final int RESPONSE = 2;
    public static final int CONNECT  = 4;

    static final String[] METHODS =
        { "GET", "POST", null, "HEAD", "CONNECT", "PUT", "DELETE", "OPTIONS", "TRACE" };

    /** Requests are sent as HTTP/1.0, so no response body comes chunked. */
    static final String REQUEST_VERSION = "HTTP/1.0";

    private int     type;
    private URL     url;
    private boolean usingProxy;
    private int     connectPort = -1;

    private String  version;
    private int     responseCode = -1;
    private String  responseMessage;

    private final ArrayList<String[]> fields = new ArrayList<String[]>();

    public HttpHeader(int kind) {
        this(kind, null);
    }

    public HttpHeader(int kind, URL url) {
        this.type = kind;
        this.url = url;
    }

    /** The value of a method name (case ignored); RESPONSE for a name that is not known. */
    public static int getMethodValue(String method) {
        for (int i = 0; method != null && i < METHODS.length; i++) {
            if (method.equalsIgnoreCase(METHODS[i])) {
                return i;
            }
        }
        return RESPONSE;
    }

    /**
     * Reads the status line and the fields up to the blank line; the stream is left at the
     * first byte of the body.
     */
    public void read(InputStream in) throws IOException {
        String line = readLine(in);
        if (line == null) {
            throw new IOException("Connection closed before the response header");
        }
        int sp1 = line.indexOf(' ');
        version = sp1 < 0 ? line : line.substring(0, sp1);
        if (sp1 > 0) {
            int sp2 = line.indexOf(' ', sp1 + 1);
            String code = sp2 < 0 ? line.substring(sp1 + 1) : line.substring(sp1 + 1, sp2);
            try {
                responseCode = Integer.parseInt(code.trim());
            } catch (NumberFormatException e) {
                throw new IOException("Bad HTTP status line: " + line);
            }
            responseMessage = sp2 < 0 ? "" : line.substring(sp2 + 1).trim();
        }
        String[] last = null;
        while ((line = readLine(in)) != null && line.length() > 0) {
            if ((line.charAt(0) == ' ' || line.charAt(0) == '\t') && last != null) {
                last[1] = last[1] + " " + line.trim();
                continue;
            }
            int colon = line.indexOf(':');
            if (colon > 0) {
                last = new String[] { canonical(line.substring(0, colon).trim()),
                                      line.substring(colon + 1).trim() };
                fields.add(last);
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            buf.write(c);
        }
        if (c < 0 && buf.size() == 0) {
            return null;
        }
        String s = new String(buf.toByteArray(), StandardCharsets.ISO_8859_1);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    /** "content-length" gives "Content-Length", "www-authenticate" gives "WWW-Authenticate". */
    private static String canonical(String name) {
        StringBuilder sb = new StringBuilder(name.length());
        String[] parts = name.split("-", -1);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append('-');
            }
            if (parts[i].equalsIgnoreCase("www")) {
                sb.append("WWW");
            } else if (parts[i].length() > 0) {
                sb.append(Character.toUpperCase(parts[i].charAt(0)))
                  .append(parts[i].substring(1).toLowerCase());
            }
        }
        return sb.toString();
    }

    public int getNumFields() {
        return fields.size();
    }

    public String getFieldAttribute(int i) {
        return fields.get(i)[0];
    }

    public String getFieldValue(int i) {
        return fields.get(i)[1];
    }

    /** The first value of the named field, the name compared without case; null if absent. */
    public String getFieldValue(String name) {
        for (String[] f : fields) {
            if (f[0].equalsIgnoreCase(name)) {
                return f[1];
            }
        }
        return null;
    }

    public void addField(String name, String value) {
        fields.add(new String[] { name, value });
    }

    /** Replaces the value of the named field, or adds the field. */
    public void setField(String name, String value) {
        clearField(name);
        addField(name, value);
    }

    public void clearField(String name) {
        for (int i = fields.size() - 1; i >= 0; i--) {
            if (fields.get(i)[0].equalsIgnoreCase(name)) {
                fields.remove(i);
            }
        }
    }

    /** The values of all Set-Cookie fields. */
    public String[] getCookies() {
        ArrayList<String> list = new ArrayList<String>();
        for (String[] f : fields) {
            if (f[0].equalsIgnoreCase("Set-Cookie")) {
                list.add(f[1]);
            }
        }
        return list.toArray(new String[list.size()]);
    }

    /** The URL the response came from, against which its relative links resolve. */
    public URL getBaseURL() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public int getRequestType() {
        return type;
    }

    public void setRequestType(int type) {
        this.type = type;
    }

    public int getConnectPort() {
        return connectPort;
    }

    public void setConnectPort(int port) {
        connectPort = port;
    }

    public void setUsingProxy(boolean usingProxy) {
        this.usingProxy = usingProxy;
    }

    public void setRequestUrl(URL url) {
        this.url = url;
    }

    /**
     * The request: the request line (the absolute URI through a proxy, "CONNECT host:port" for
     * CONNECT), the fields, and a blank line.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (type == CONNECT) {
            sb.append("CONNECT ").append(url.getHost()).append(':').append(connectPort);
        } else {
            String file = url.getFile().length() == 0 ? "/" : url.getFile();
            sb.append(METHODS[type]).append(' ');
            if (usingProxy) {
                sb.append(url.getProtocol()).append("://").append(url.getAuthority());
            }
            sb.append(file);
        }
        sb.append(' ').append(REQUEST_VERSION);
        sb.append("\r\n");
        for (String[] f : fields) {
            sb.append(f[0]).append(": ").append(f[1]).append("\r\n");
        }
        return sb.append("\r\n").toString();
    }
}
