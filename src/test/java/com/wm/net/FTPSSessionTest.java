/*
 * Runs FTPSSession against a local TestFtpServer started once for the class. Against the TLS
 * server, a session secures the control channel at connect and the data channel on transfer, in
 * both passive and active mode. Against a plain server, AUTH fails with reply 431, and a wrong
 * password surfaces the server's 530 reply text.
 */
package com.wm.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class FTPSSessionTest {

    static TestFtpServer ftps;

    @BeforeClass
    public static void start() throws Exception {
        ftps = new TestFtpServer(true);
    }

    @AfterClass
    public static void stop() {
        ftps.stop();
    }

    @Test
    public void authTlsAndProtectedDataChannel() throws Exception {
        for (boolean active : new boolean[] { false, true }) {
            FTPSSession s = new FTPSSession("127.0.0.1", ftps.port, "u", "p", 0, active, 10000, true);
            // controlSecured is already true right after construction, so AUTH completes before
            // any transfer.
            assertTrue(s.controlSecured);
            assertEquals("abc", new String(s.get("a.txt")));
            // Checked only after the first transfer, because that transfer opens the protected
            // data channel.
            assertTrue(s.dataSecured);
            s.put("xyz", "b.txt");
            assertTrue(s.dir(null).contains("b.txt"));
            s.disconnect();
        }
    }

    @Test
    public void serverWithoutTlsFailsAuth() throws Exception {
        TestFtpServer plain = new TestFtpServer(false);
        try {
            new FTPSSession("127.0.0.1", plain.port, "u", "p", 0, false, 10000, true);
            fail();
        } catch (ftpCException e) {
            assertEquals("FTP AUTH command failed with error code 431", e.getMessage());
        } finally {
            plain.stop();
        }
    }

    @Test
    public void wrongPasswordGivesTheLoginFailedMessage() throws Exception {
        try {
            new FTPSSession("127.0.0.1", ftps.port, "u", "wrong", 0, false, 10000, true);
            fail();
        } catch (ftpCException e) {
            assertEquals("530 Authentication failed.", e.getMessage());
        }
    }
}
