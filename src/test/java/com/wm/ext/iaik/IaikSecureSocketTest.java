/*
 * Tests that the secure-socket provider reports client credentials only for a socket that has been
 * through a TLS handshake. The second test starts a loopback TLS server on a background thread
 * that writes one byte. It then connects through the provider, handshakes, reads that byte and
 * expects the peer certificate chain back as credentials. The provider needs setup before
 * newSocket, and the handshake before credentials are read.
 */
package com.wm.ext.iaik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wm.testutil.TestKeys;

import java.net.InetAddress;
import java.net.Socket;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import org.junit.Test;

public class IaikSecureSocketTest {

    @Test
    public void plainSocketHasNoClientCredentials() throws Exception {
        // Neither a plain unconnected socket nor null counts as credentials: both give null, not
        // an exception.
        assertNull(IaikSecureSocket.getClientCredentials(new Socket()));
        assertNull(IaikSecureSocket.getClientCredentials(null));
    }

    @Test
    public void handshakeGivesThePeerChainAsCredentials() throws Exception {
        SSLContext ctx = TestKeys.serverContext();
        // Port 0 lets the system pick a free port, and a backlog of one is enough for the single
        // client.
        try (SSLServerSocket server = (SSLServerSocket) ctx.getServerSocketFactory()
                .createServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // The server thread accepts one connection, writes one byte and closes it. Its
            // exceptions are caught, so the test result rests on the client-side assertions.
            Thread t = new Thread(() -> {
                try (Socket s = server.accept()) {
                    s.getOutputStream().write('x');
                } catch (Exception e) {
                }
            });
            t.start();
            IaikSecureSocket provider = new IaikSecureSocket();
            provider.setup();
            try (Socket s = provider.newSocket("127.0.0.1", server.getLocalPort())) {
                // startHandshake and getSocketInputStream take no socket argument; they act on the
                // socket this provider made with newSocket.
                assertTrue(provider.startHandshake());
                assertEquals('x', provider.getSocketInputStream().read());
                Object[] creds = IaikSecureSocket.getClientCredentials(s);
                // The server context used here yields one credentials element.
                assertEquals(1, creds.length);
                assertNotNull(creds[0]);
            }
            // The join runs after the client socket has closed, so the server thread is done
            // before try-with-resources closes the server socket.
            t.join();
        }
    }
}
