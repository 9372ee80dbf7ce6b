/*
 * Stand-in for the IAIK SSL toolkit's SSLClientContext, which no registry serves; built on
 * javax.net.ssl: the settings of client connections.
 */
package iaik.security.ssl;

public class SSLClientContext extends SSLContext {

    public SSLClientContext() {
    }
}
