/*
 * Stand-in for the IAIK SSL toolkit's SSLServerContext, which no registry serves; built on
 * javax.net.ssl: the settings of accepted connections. It holds no key of its own, so accepted
 * sockets run TLS in client mode (as active FTPS data connections do).
 */
package iaik.security.ssl;

public class SSLServerContext extends SSLContext {

    public SSLServerContext() {
    }
}
