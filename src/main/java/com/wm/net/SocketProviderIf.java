package com.wm.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A provider of secure sockets for https and FTPS, named by watt.net.socketProvider and loaded
 * by class name. setup() prepares the provider's context before sockets are made; the stream
 * getters give the streams of the last socket made.
 */
public interface SocketProviderIf {

    void setup();

    Object newRandomGenerator();

    void setRandomGenerator(Object randomgenerator);

    /** With false, a new socket stays in clear until startHandshake(). */
    void setAutoHandshake(boolean flag);

    Socket newSocket(Socket sock) throws IOException;

    Socket newSocket(String host, int port) throws IOException;

    Socket newSocket(String host, int port, InetAddress clientHost, int clientPort) throws IOException;

    Socket newSocket(InetAddress host, int port) throws IOException;

    Socket newSocket(InetAddress host, int port, InetAddress clientHost, int clientPort) throws IOException;

    ServerSocket newServerSocket(int port) throws IOException;

    /** Handshakes the last socket made; false when there is none. */
    boolean startHandshake() throws IOException;

    /** True when the caller should retry the connection after this exception. */
    boolean handleIOException(IOException ioe);

    InputStream getSocketInputStream() throws IOException;

    OutputStream getSocketOutputStream() throws IOException;
}
