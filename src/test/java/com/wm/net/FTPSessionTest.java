/*
 * Runs FTPSession over plain FTP against one local TestFtpServer shared by the class. logOn builds
 * a session and logs it in through init, in passive or active mode. The tests round-trip an
 * upload, a download and a listing, and read a multi-line reply to its last line. They also check
 * the exception texts that cd, put and init throw.
 */
package com.wm.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class FTPSessionTest {

    static TestFtpServer ftp;

    @BeforeClass
    public static void start() throws Exception {
        ftp = new TestFtpServer(false);
    }

    @AfterClass
    public static void stop() {
        ftp.stop();
    }

    static FTPSession logOn(boolean active) throws Exception {
        FTPSession s = new FTPSession();
        s.init("127.0.0.1", ftp.port, "u", "p", null, 0, active, 10000, null);
        return s;
    }

    @Test
    public void plainFtpPassiveAndActive() throws Exception {
        for (boolean active : new boolean[] { false, true }) {
            FTPSession s = logOn(active);
            // Each mode writes its own file, so a file left by the passive pass can't satisfy the
            // active pass's checks.
            String name = active ? "act.txt" : "pas.bin";
            s.put(new ByteArrayInputStream(("data " + active).getBytes()), name);
            assertEquals("data " + active, new String(s.get(name)));
            assertTrue(s.dir(null).contains(name));
            s.disconnect();
        }
    }

    @Test
    public void multiLineReplyIsReadToItsEnd() throws Exception {
        FTPSession s = logOn(false);
        assertEquals(211, s.ftpCmd("FEAT"));
        // lastReply must hold the whole FEAT reply through its "211 End" line; otherwise PWD would
        // read the leftover lines as its own reply and not get 257.
        assertTrue(s.lastReply, s.lastReply.endsWith("211 End"));
        assertEquals(257, s.ftpCmd("PWD"));
        s.disconnect();
    }

    @Test
    public void failuresUseTheBundleTexts() throws Exception {
        FTPSession s = logOn(false);
        try {
            s.cd("nowhere");
            fail();
        } catch (ftpCException e) {
            assertEquals("Command CWD nowhere failed", e.getMessage());
        }
        try {
            // An Integer is none of the content types that put accepts.
            s.put(42, "n.txt");
            fail();
        } catch (ftpCException e) {
            assertEquals("Content must be of type byte[], String or InputStream", e.getMessage());
        }
        s.disconnect();
        try {
            // An empty host is treated as not specified and is rejected with the bundle text.
            new FTPSession().init("", 21, "u", "p", null, 0, false, 0, null);
            fail();
        } catch (ftpCException e) {
            assertEquals("FTP host name or port number is not specified", e.getMessage());
        }
    }
}
