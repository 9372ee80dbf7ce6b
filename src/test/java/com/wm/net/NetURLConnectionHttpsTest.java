/*
 * Sends NetURLConnection HTTPS requests to a local HttpsServer that uses the TestKeys context,
 * both directly and through a fake CONNECT proxy. The proxy helper accepts one connection per
 * scripted reply and records the request head. On a 200 reply it connects to the HTTPS server and
 * pipes bytes both ways, so TLS runs end to end through the tunnel. Tests cover a 407 retry with
 * Basic credentials, a redirected POST that needs a second tunnel, a missing socket provider and a
 * refused CONNECT. noProxy clears the secure proxy and the test auth factory after each test, so
 * neither leaks into the next.
 */
package com.wm.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.wm.testutil.TestKeys;
import com.wm.util.ProxySettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.List;
import java.util.Vector;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class NetURLConnectionHttpsTest {

    static HttpsServer https;
    static int port;

    @BeforeClass
    public static void start() throws Exception {
        SSLContext ctx = TestKeys.serverContext();
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ctx));
        // /hello answers a fixed body, and every successful path must end with it.
        https.createContext("/hello", ex -> {
            byte[] b = "hello tls".getBytes();
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        https.createContext("/r", ex -> {
            // The request body is read before the reply, so a POST's upload completes.
            ex.getRequestBody().readAllBytes();
            ex.getResponseHeaders().set("Location", "/hello");
            // -1 tells HttpServer that no body follows the 302.
            ex.sendResponseHeaders(302, -1);
            ex.close();
        });
        https.start();
        // Port 0 picked a free port; the real port is read after start and used to build the URLs.
        port = https.getAddress().getPort();
    }

    @AfterClass
    public static void stop() {
        https.stop(0);
    }

    @After
    public void noProxy() {
        ProxySettings.setSecureProxy(null, null, null);
        HttpAuthManager.unregisterHandlerFactory("T");
    }

    static String get() throws IOException {
        NetURLConnection c = new NetURLConnection(new URL("https://127.0.0.1:" + port + "/hello"));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes());
        }
    }

    @Test
    public void directGet() throws Exception {
        assertEquals("hello tls", get());
    }

    /** A proxy on 127.0.0.1 answering each CONNECT in turn with replies[i]; a 200 tunnels to the server. */
    static ServerSocket proxy(List<String> requests, String... replies) throws IOException {
        // Listens on loopback with a backlog of 5, and port 0 gives a free port.
        ServerSocket ss = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            try {
                // Serves the replies in order, one accepted connection each; the thread ends after
                // the last reply, or on an IOException, which is ignored.
                for (String reply : replies) {
                    Socket c = ss.accept();
                    requests.add(head(c.getInputStream()));
                    c.getOutputStream().write(reply.getBytes());
                    // Only a reply containing " 200 " opens a tunnel; after any other reply the
                    // loop waits for the next connection.
                    if (reply.contains(" 200 ")) {
                        Socket s = new Socket("127.0.0.1", port);
                        // Two pipe threads copy the two directions independently, so the accept
                        // loop can move on to the next reply.
                        pipe(s.getInputStream(), c.getOutputStream());
                        pipe(c.getInputStream(), s.getOutputStream());
                    }
                }
            } catch (IOException e) {
            }
        });
        t.setDaemon(true);
        t.start();
        return ss;
    }

    static String head(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Reads one byte at a time up to the blank line that ends the head, so none of the TLS
        // bytes that follow a CONNECT are consumed; it stops early at end of stream.
        while (!b.toString().endsWith("\r\n\r\n")) {
            int c = in.read();
            if (c < 0)
                break;
            b.write(c);
        }
        return b.toString();
    }

    static void pipe(InputStream in, OutputStream out) {
        Thread t = new Thread(() -> {
            try {
                in.transferTo(out);
                // Closing out once in is exhausted passes the end of stream on to the other side.
                out.close();
            } catch (IOException e) {
            }
        });
        t.setDaemon(true);
        t.start();
    }

    @Test
    public void getThroughConnectProxyAfter407() throws Exception {
        List<String> requests = new Vector<>();
        // The first connection is refused with 407 and a Basic challenge; the second is tunnelled.
        try (ServerSocket ss = proxy(requests,
                "HTTP/1.0 407 Proxy Authentication Required\r\nProxy-Authenticate: Basic realm=p\r\nContent-Length: 0\r\n\r\n",
                "HTTP/1.0 200 Connection established\r\n\r\n")) {
            ProxySettings.setSecureProxy("127.0.0.1:" + ss.getLocalPort(), "u", "p");
            HttpAuthManager.registerHandlerFactory(new NetURLConnectionTest.BasicFactory());
            // After the 407, the client retries on a new connection with the credentials that
            // BasicFactory supplies, and the proxy tunnels that retry.
            assertEquals("hello tls", get());
        }
        assertEquals(2, requests.size());
        assertTrue(requests.get(0), requests.get(0).startsWith("CONNECT 127.0.0.1:" + port + " HTTP/1."));
        assertTrue(requests.get(1), requests.get(1).startsWith("CONNECT 127.0.0.1:" + port + " HTTP/1."));
        // Both requests are CONNECTs to the server's host and port, and only the retry carries
        // Proxy-Authorization.
        assertTrue(requests.get(1), requests.get(1).contains("Proxy-Authorization: Basic dTpw\r\n"));
    }

    @Test
    public void postRedirectedThroughConnectProxy() throws Exception {
        List<String> requests = new Vector<>();
        // Two tunnels are needed: one for the POST, which is answered with a 302, and one for the
        // redirect to /hello.
        try (ServerSocket ss = proxy(requests,
                "HTTP/1.0 200 Connection established\r\n\r\n",
                "HTTP/1.0 200 Connection established\r\n\r\n")) {
            ProxySettings.setSecureProxy("127.0.0.1:" + ss.getLocalPort(), null, null);
            NetURLConnection c = new NetURLConnection(new URL("https://127.0.0.1:" + port + "/r"));
            c.getOutputStream().write("!".getBytes());
            try (InputStream in = c.getInputStream()) {
                assertEquals("hello tls", new String(in.readAllBytes()));
            }
        }
        assertEquals(2, requests.size());
        assertTrue(requests.get(1), requests.get(1).startsWith("CONNECT 127.0.0.1:" + port + " HTTP/1."));
    }

    @Test
    public void noSocketProviderGivesSslNotAvailable() throws Exception {
        // With a socket class name that cannot be loaded, the connection reports SSL as
        // unavailable; finally resets the static field for later tests.
        NetURLConnection.cSecureSocketClass = "com.wm.NoSuchProvider";
        try {
            get();
            fail();
        } catch (NetException e) {
            assertEquals("SSL is not available", e.getMessage());
        } finally {
            NetURLConnection.cSecureSocketClass = null;
        }
    }

    @Test
    public void proxyRefusal() throws Exception {
        try (ServerSocket ss = proxy(new Vector<>(), "HTTP/1.0 403 Forbidden\r\n\r\n")) {
            ProxySettings.setSecureProxy("127.0.0.1:" + ss.getLocalPort(), null, null);
            get();
            fail();
        } catch (IOException e) {
            // The proxy's status line reaches the caller in the IOException message.
            assertEquals("java.io.IOException: 403 Forbidden", e.getMessage());
        }
    }
}
