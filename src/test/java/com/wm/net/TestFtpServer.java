/*
 * Starts an embedded Apache FtpServer on the loopback address for tests, with one user "u" with
 * password "p" whose home is a new temp directory holding a.txt with the text "abc". With TLS on,
 * both the control listener and the data connections use the key store from TestKeys. The
 * constructor builds the listener and data-connection settings before it creates and starts the
 * server, and only then reads the real port. stop shuts the server down and removes the temp
 * files.
 */
package com.wm.net;

import com.wm.testutil.TestKeys;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/** An Apache FtpServer on 127.0.0.1 with user u/p and a.txt="abc"; optionally explicit TLS. */
final class TestFtpServer {

    final FtpServer server;
    final int port;
    final File home;

    TestFtpServer(boolean tls) throws Exception {
        home = Files.createTempDirectory("ftphome").toFile();
        Files.write(new File(home, "a.txt").toPath(), "abc".getBytes());
        FtpServerFactory sf = new FtpServerFactory();
        ListenerFactory lf = new ListenerFactory();
        lf.setServerAddress("127.0.0.1");
        // Port 0 lets the system pick a free port, so tests don't clash; the chosen port is only
        // known after start.
        lf.setPort(0);
        DataConnectionConfigurationFactory dc = new DataConnectionConfigurationFactory();
        // Passive data connections are offered on loopback too, matching the control listener.
        dc.setPassiveAddress("127.0.0.1");
        if (tls) {
            SslConfigurationFactory ssl = new SslConfigurationFactory();
            ssl.setKeystoreFile(TestKeys.keyStore());
            ssl.setKeystorePassword(TestKeys.PASSWORD);
            ssl.setKeystoreType("PKCS12");
            lf.setSslConfiguration(ssl.createSslConfiguration());
            // Data connections get their own SSL settings; securing only the listener would leave
            // file transfers unencrypted.
            dc.setSslConfiguration(ssl.createSslConfiguration());
        }
        lf.setDataConnectionConfiguration(dc.createDataConnectionConfiguration());
        sf.addListener("default", lf.createListener());
        sf.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        BaseUser user = new BaseUser();
        user.setName("u");
        user.setPassword("p");
        user.setHomeDirectory(home.getPath());
        // WritePermission lets the user upload and delete files under the home directory, not only
        // read them.
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        sf.getUserManager().save(user);
        server = sf.createServer();
        server.start();
        // This must follow start, because port 0 is only resolved to a real port when the listener
        // binds.
        port = sf.getListener("default").getPort();
    }

    void stop() {
        server.stop();
        for (File f : home.listFiles())
            f.delete();
        home.delete();
    }
}
