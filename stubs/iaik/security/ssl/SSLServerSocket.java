/*
 * Stand-in for the IAIK SSL toolkit's SSLServerSocket, which no registry serves; built on
 * javax.net.ssl. It accepts plain connections and hands each one on as an SSLSocket of its
 * context, which layers TLS over it.
 */
package iaik.security.ssl;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class SSLServerSocket extends ServerSocket {

    private final SSLServerContext context;

    public SSLServerSocket(int port, SSLServerContext context) throws IOException {
        super(port);
        this.context = context;
    }

    public Socket accept() throws IOException {
        return new SSLSocket(super.accept(), context, false);
    }
}
