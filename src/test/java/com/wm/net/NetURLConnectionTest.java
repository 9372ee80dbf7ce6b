/*
 * Exercises NetURLConnection over plain HTTP against two local HttpServer instances and against
 * FakeProxy, which answers scripted replies and records each request head. serve maps paths to
 * behaviours: a fixed greeting, an echo of the body, redirects, a Basic-protected resource and
 * status codes taken from the path. The tests cover GET and POST, redirects and their limit, and
 * server and proxy authentication through registered handler factories or a per-connection
 * authListener. They also cover error statuses, read timeouts, the order of handler factories by
 * weight, and new URL objects opening NetURLConnection after init. Handler factories and proxy
 * settings are static, so each test clears what it registers.
 */
package com.wm.net;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.wm.util.Config;
import com.wm.util.ProxySettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class NetURLConnectionTest {

    /**
     * server2 is a second origin on another port; it is the target of the /x redirect and an
     * address for the proxy test.
     */
    static HttpServer server, server2;
    static int port, port2;

    @BeforeClass
    public static void start() throws IOException {
        server = serve("hello world");
        server2 = serve("hello two");
        port = server.getAddress().getPort();
        port2 = server2.getAddress().getPort();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
        server2.stop(0);
    }

    /** /hello, /echo (the request body), 302s /r /x /loop, /secret (Basic u:p), /eNNN. */
    static HttpServer serve(String hello) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // The body is always read, and ISO-8859-1 maps each byte to one char, so echoed bytes
            // come back unchanged.
            String in = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            String body = hello, location = null;
            int code = 200;
            if (path.equals("/echo")) {
                body = in;
            } else if (path.equals("/r") || path.equals("/x") || path.equals("/loop")) {
                code = 302;
                // /r stays on this server, /loop redirects to itself until the client's limit, and
                // /x moves to server2.
                location = path.equals("/r") ? "/hello" : path.equals("/loop") ? "/loop"
                    : "http://127.0.0.1:" + port2 + "/hello";
            } else if (path.equals("/secret")) {
                // Only this exact header value is accepted; anything else gets a 401 with a Basic
                // challenge.
                if ("Basic dTpw".equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                    body = "secret" + in;
                } else {
                    code = 401;
                    ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"x\"");
                }
            } else if (path.startsWith("/e")) {
                // The digits after /e become the status; for example, /e504 gives 504 with the
                // body boom.
                code = Integer.parseInt(path.substring(2));
                body = "boom";
            }
            if (location != null) {
                ex.getResponseHeaders().set("Location", location);
            }
            byte[] b = body.getBytes(StandardCharsets.ISO_8859_1);
            // An empty body is sent as -1 because a length of 0 would make HttpServer use chunked
            // encoding.
            ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        s.start();
        return s;
    }

    /** A proxy that answers its connections in turn with the given replies and keeps the requests. */
    static class FakeProxy extends Thread {
        /**
         * Listens on loopback with a backlog of 5 and a free port; tests read the port from ss.
         */
        final ServerSocket ss = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        /**
         * Synchronized because the proxy thread adds requests while the test thread reads them.
         */
        final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
        final String[] replies;

        FakeProxy(String... replies) throws IOException {
            this.replies = replies;
            setDaemon(true);
            // Starting in the constructor means the proxy is listening as soon as it exists.
            start();
        }

        public void run() {
            try {
                for (String reply : replies) {
                    // One connection per reply; closing it after the write lets the client take
                    // end of stream as the end of a body without Content-Length.
                    try (Socket s = ss.accept()) {
                        InputStream in = s.getInputStream();
                        ByteArrayOutputStream req = new ByteArrayOutputStream();
                        // Reads the head byte by byte up to the blank line; any request body is
                        // left unread.
                        while (!req.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
                            req.write(in.read());
                        }
                        requests.add(req.toString("ISO-8859-1"));
                        s.getOutputStream().write(reply.getBytes(StandardCharsets.ISO_8859_1));
                    }
                }
                // Closed after the last reply, so no further connection is accepted.
                ss.close();
            } catch (IOException e) {
            }
        }
    }

    /** Answers "Basic ..." challenges with u:p. */
    static class BasicFactory implements AuthenticationHandlerFactory, AuthenticationHandler {
        public int getWeight() { return 1; }
        public String getName() { return "T"; }
        public boolean canProcess(String challenge) { return challenge.startsWith("Basic"); }
        /**
         * The same instance serves as factory and handler, so every request gets the same fixed
         * answer.
         */
        public AuthenticationHandler create() { return this; }
        public String getHttpAuth(String challenge) { return "Basic dTpw"; }
        public boolean needKeepAlive() { return false; }
    }

    static String read(NetURLConnection c) throws IOException {
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    static String get(String path) throws IOException {
        return read(new NetURLConnection(new URL("http://127.0.0.1:" + port + path)));
    }

    static String failure(String path) {
        try {
            get(path);
            // Returns a marker instead of failing, so callers compare one string for either
            // outcome.
            return "no exception";
        } catch (IOException e) {
            // Gives the simple class name and the message, for example "NetException: Server
            // error: Service Unavailable".
            return e.getClass().getSimpleName() + ": " + e.getMessage();
        }
    }

    @Test
    public void getAndPost() throws IOException {
        NetURLConnection c = new NetURLConnection(new URL("http://127.0.0.1:" + port + "/hello"));
        assertEquals("hello world", read(c));
        // The status is read after the body and stays available on the connection.
        assertEquals(200, c.getResponseCode());

        c = new NetURLConnection(new URL("http://127.0.0.1:" + port + "/echo"));
        // Writing to the output stream gives the request a body, which /echo sends back.
        c.getOutputStream().write("posted".getBytes());
        assertEquals("posted", read(c));
    }

    @Test
    public void redirects() throws IOException {
        assertEquals("hello world", get("/r"));
        assertEquals("hello two", get("/x"));
        // /loop redirects to itself, and the client gives up once 5 redirects are exceeded.
        assertEquals("NetException: Maximum number of redirects (5) exceeded", failure("/loop"));
    }

    @Test
    public void serverAuthentication() throws IOException {
        // With no factory registered, the 401 becomes a NetException carrying the reason phrase.
        assertEquals("NetException: Authentication required: Unauthorized", failure("/secret"));
        HttpAuthManager.registerHandlerFactory(new BasicFactory());
        try {
            assertEquals("secret", get("/secret"));
            // a POST sends its body again with the credentials
            NetURLConnection c = new NetURLConnection(new URL("http://127.0.0.1:" + port + "/secret"));
            c.getOutputStream().write("!".getBytes());
            assertEquals("secret!", read(c));
        } finally {
            // The factory list is static and shared with other tests, so the factory is removed in
            // finally.
            HttpAuthManager.unregisterHandlerFactory("T");
        }
    }

    @Test
    public void serverErrors() throws IOException {
        // 503 and 504 raise exceptions, 504 with its own subclass, while the body of a 500 is
        // returned as the content.
        assertEquals("NetException: Server error: Service Unavailable", failure("/e503"));
        assertEquals("Net504Exception: Server error: Gateway Timeout", failure("/e504"));
        assertEquals("boom", get("/e500"));
    }

    @Test
    public void throughProxy() throws IOException {
        // a redirect goes through the proxy again; the last answer has no Content-Length but
        // Proxy-Connection: keep-alive and ends when the proxy closes
        FakeProxy proxy = new FakeProxy("HTTP/1.0 302 Found\r\nLocation: /hello\r\n\r\n",
            "HTTP/1.0 200 OK\r\nProxy-Connection: keep-alive\r\n\r\nvia proxy");
        // The proxy is set with a user and a password, so every request through it carries
        // Proxy-Authorization.
        ProxySettings.setProxy("127.0.0.1:" + proxy.ss.getLocalPort(), "u", "p");
        try {
            assertEquals("via proxy", get("/r"));
        } finally {
            ProxySettings.setProxy(null, null, null);
        }
        // The second request is the redirect target, sent to the proxy in absolute form.
        String second = proxy.requests.get(1);
        assertTrue(second, second.startsWith("GET http://127.0.0.1:" + port + "/hello HTTP/1."));
        // Splitting with limit -1 yields exactly two parts only if the header appears exactly
        // once.
        assertEquals(2, second.split("Proxy-Authorization: Basic dTpw\r\n", -1).length);
    }

    @Test
    public void noProxyCredentialsWithoutProxy() throws IOException {
        // the proxy is cleared but its user kept: the server reached directly gets no credentials
        FakeProxy target = new FakeProxy("HTTP/1.0 200 OK\r\n\r\nok");
        // port2 serves only as a proxy address here; clearing the host next leaves the user and
        // password set.
        ProxySettings.setProxy("127.0.0.1:" + port2, "u", "p");
        ProxySettings.setProxy("");
        try {
            assertEquals("ok", read(new NetURLConnection(new URL("http://127.0.0.1:" + target.ss.getLocalPort() + "/"))));
        } finally {
            ProxySettings.setProxy(null, null, null);
        }
        assertFalse(target.requests.get(0), target.requests.get(0).contains("Proxy-Authorization"));
    }

    @Test
    public void authListener() throws IOException {
        // Three scripted replies: a 407 for the proxy, a 401 for the server, then a 200 with a
        // body.
        FakeProxy proxy = new FakeProxy(
            "HTTP/1.0 407 Proxy Authentication Required\r\nProxy-Authenticate: Basic realm=p\r\n"
                + "Content-Length: 4\r\n\r\ndeny",
            "HTTP/1.0 401 Unauthorized\r\nWWW-Authenticate: Basic realm=x\r\n\r\n",
            "HTTP/1.0 200 OK\r\nContent-Length: 2\r\n\r\nok");
        ProxySettings.setProxy("127.0.0.1:" + proxy.ss.getLocalPort());
        List<String> challenges = new ArrayList<String>();
        try {
            NetURLConnection c = new NetURLConnection(new URL("http://127.0.0.1:" + port + "/hello"));
            // The listener receives each challenge text and returns the header value to send; it
            // answers both the proxy challenge and the server challenge.
            c.authListener = ch -> { challenges.add(ch); return "Basic dTpw"; };
            assertEquals("ok", read(c));
        } finally {
            ProxySettings.setProxy(null);
        }
        assertEquals(Arrays.asList("Basic realm=p", "Basic realm=x"), challenges);
        // Proxy credentials go in Proxy-Authorization and server credentials in Authorization; the
        // leading CRLF keeps the second check from matching inside Proxy-Authorization.
        assertTrue(proxy.requests.get(1).contains("Proxy-Authorization: Basic dTpw\r\n"));
        assertTrue(proxy.requests.get(2).contains("\r\nAuthorization: Basic dTpw\r\n"));

        // a POST answered through the listener sends its body again with the credentials
        NetURLConnection c = new NetURLConnection(new URL("http://127.0.0.1:" + port + "/secret"));
        // The proxy is already cleared here, so this request goes straight to /secret and the
        // listener answers the server's 401.
        c.authListener = ch -> "Basic dTpw";
        c.getOutputStream().write("!".getBytes());
        assertEquals("secret!", read(c));
    }

    @Test(timeout = 10000)
    public void readTimeout() throws IOException {
        // Nothing ever accepts on this socket, so the request gets no reply and the read must time
        // out after 500 ms; the 10-second JUnit timeout catches a hang.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            NetURLConnection c = new NetURLConnection(new URL("http://127.0.0.1:" + silent.getLocalPort() + "/"));
            c.setReadTimeout(500);
            read(c);
            fail("no timeout");
        } catch (SocketTimeoutException expected) {
        }
    }

    @Test
    public void handlerFactoryOrder() {
        // Each entry is a name letter followed by a weight.
        for (String s : "A10,B5,C5,D7,E5,B5,B9".split(",")) {
            HttpAuthManager.registerHandlerFactory(new BasicFactory() {
                public int getWeight() { return Integer.parseInt(s.substring(1)); }
                public String getName() { return s.substring(0, 1); }
            });
        }
        try {
            // Higher weights come first and equal weights keep their registration order; the
            // second B5 adds no entry, so 7 registrations give 6 entries.
            assertEquals("[A, B, D, B, C, E]", Arrays.toString(HttpAuthManager.listListeners()));
            // Removes the first B in list order, the one with weight 9, leaving B5 in place.
            assertTrue(HttpAuthManager.unregisterHandlerFactory("B"));
            assertEquals("[A, D, B, C, E]", Arrays.toString(HttpAuthManager.listListeners()));
        } finally {
            // Removes each name until unregister returns false, since one name can be listed more
            // than once.
            for (String n : "ABCDE".split("")) {
                while (HttpAuthManager.unregisterHandlerFactory(n)) {
                }
            }
        }
    }

    @Test
    public void urlFactory() throws IOException {
        // The property is set before init, which reads it, so new URL objects open
        // NetURLConnection.
        Config.setProperty("watt.net.useURLFactory", "true");
        NetURLConnection.init();
        URL u = new URL("http://127.0.0.1:" + port + "/hello");
        assertTrue(u.openConnection() instanceof NetURLConnection);
        assertEquals("hello world", read((NetURLConnection) u.openConnection()));
    }
}
