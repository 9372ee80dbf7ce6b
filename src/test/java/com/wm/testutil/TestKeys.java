/*
 * Creates one self-signed RSA key store per JVM by running the JDK's keytool, and caches it. It
 * also points the JVM's default trust store at that file, so clients built on the default SSL
 * settings accept servers that use it. serverContext loads the same file into a TLS context for
 * test servers.
 */
package com.wm.testutil;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A key store made once per test run with the JDK's keytool: an RSA key pair for 127.0.0.1,
 * also installed as the JVM's trust store (javax.net.ssl.trustStore).
 */
public final class TestKeys {

    public static final String PASSWORD = "changeit";
    /**
     * Null until the first keyStore call; the synchronized method makes sure keytool runs at most
     * once even when tests call it from several threads.
     */
    private static File store;

    public static synchronized File keyStore() throws Exception {
        if (store == null) {
            File dir = Files.createTempDirectory("testkeys").toFile();
            File f = new File(dir, "server.p12");
            // Uses the keytool of the running JDK, so no separate tool needs to be on the PATH.
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA",
                    "-keysize", "2048", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2",
                    "-storetype", "PKCS12", "-keystore", f.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                    .redirectErrorStream(true).start();
            // All output is read before waitFor so the child cannot block on a full pipe; stderr
            // is merged in so a failure message appears in the exception.
            String out = new String(p.getInputStream().readAllBytes());
            if (p.waitFor() != 0)
                throw new IllegalStateException("keytool failed: " + out);
            // The default SSL context reads these properties when it is first set up, so keyStore
            // has to run before any TLS client uses that context.
            System.setProperty("javax.net.ssl.trustStore", f.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            // deleteOnExit removes entries in the reverse order of registration, so the file is
            // deleted before its directory.
            f.deleteOnExit();
            dir.deleteOnExit();
            store = f;
        }
        return store;
    }

    /** A TLS context that serves the key pair of {@link #keyStore()}. */
    public static SSLContext serverContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore())) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        // Null trust managers and null randomness select the JDK defaults; the context only has to
        // present the key pair.
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }
}
