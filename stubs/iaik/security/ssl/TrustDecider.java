/*
 * Stand-in for the IAIK SSL toolkit's TrustDecider, which no registry serves; built on
 * javax.net.ssl. A decider that also implements javax.net.ssl.X509TrustManager decides which
 * peers an SSLContext trusts; otherwise the JDK's default trust applies.
 */
package iaik.security.ssl;

public interface TrustDecider {
}
