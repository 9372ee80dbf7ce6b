/*
 * Stand-in for the IAIK toolkit's X509Certificate, which no registry serves: it holds the JDK
 * certificate it is made from.
 */
package iaik.x509;

public class X509Certificate {

    private final java.security.cert.X509Certificate cert;

    public X509Certificate(java.security.cert.X509Certificate cert) {
        this.cert = cert;
    }
}
