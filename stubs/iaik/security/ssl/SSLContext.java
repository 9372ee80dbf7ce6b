/*
 * Stand-in for the IAIK SSL toolkit's SSLContext, which no registry serves; built on
 * javax.net.ssl. It gathers the settings of a connection and builds a JDK TLS context from them.
 * The protocol versions and legacy cipher suites the callers ask for (SSL 3.0, TLS 1.0, RC4,
 * DES, export, anonymous and NULL suites) are disabled in the JDK: the versions are left to the
 * JDK's defaults, and a suite list the JDK enables none of gives the JDK's default suites.
 */
package iaik.security.ssl;

import java.io.IOException;
import java.io.PrintStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public class SSLContext {

    private PrintStream debugStream;
    private CipherSuite[] cipherSuites;
    private SecureRandom random;
    private TrustDecider trustDecider;
    private javax.net.ssl.SSLContext jdkContext;

    public void setDebugStream(PrintStream out) {
        debugStream = out;
    }

    public PrintStream getDebugStream() {
        return debugStream;
    }

    public void setEnabledCipherSuites(CipherSuite[] suites) {
        cipherSuites = suites;
    }

    public CipherSuite[] getEnabledCipherSuites() {
        return cipherSuites;
    }

    /** Versions (768 SSL 3.0, 769 TLS 1.0, ...): the JDK's default protocols apply instead. */
    public void setAllowedProtocolVersions(int min, int max) {
    }

    public synchronized void setRandomGenerator(SecureRandom random) {
        this.random = random;
        jdkContext = null;
    }

    public synchronized void setTrustDecider(TrustDecider decider) {
        trustDecider = decider;
        jdkContext = null;
    }

    /** Layers TLS over the connected plain socket to host; the handshake runs on first use. */
    synchronized javax.net.ssl.SSLSocket layer(java.net.Socket plain, String host, boolean clientMode)
            throws IOException {
        try {
            if (jdkContext == null) {
                jdkContext = javax.net.ssl.SSLContext.getInstance("TLS");
                X509TrustManager tm = trustDecider instanceof X509TrustManager ? (X509TrustManager) trustDecider : null;
                jdkContext.init(null, tm == null ? null : new javax.net.ssl.TrustManager[] { tm }, random);
            }
        } catch (GeneralSecurityException e) {
            throw new IOException(e.toString(), e);
        }
        SSLSocketFactory factory = jdkContext.getSocketFactory();
        javax.net.ssl.SSLSocket tls = (javax.net.ssl.SSLSocket) factory.createSocket(plain, host,
                plain.getPort(), true);
        tls.setUseClientMode(clientMode);
        if (cipherSuites != null) {
            List<String> enabled = new ArrayList<>();
            List<String> defaults = Arrays.asList(factory.getDefaultCipherSuites());
            for (CipherSuite suite : cipherSuites)
                if (defaults.contains(suite.toString()))
                    enabled.add(suite.toString());
            if (!enabled.isEmpty())
                tls.setEnabledCipherSuites(enabled.toArray(new String[0]));
        }
        return tls;
    }

    void debug(String message) {
        if (debugStream != null)
            debugStream.println("SSL: " + message);
    }
}
