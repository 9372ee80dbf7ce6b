/*
 * Runs the main of ConfigProps, which reads ./config/testConfig.prop relative to the working
 * directory and dumps the parsed configuration to standard error. One test compares the dump of
 * the shipped sample. The other runs main in a fresh JVM whose working directory is an empty
 * temporary folder. It expects the missing file to be reported, with main still ending normally
 * and exiting with status 0.
 */
package com.wm.app.passman.util;

import static org.junit.Assert.*;

import com.wm.testutil.Capture;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigPropsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void dumpsShippedSample() throws Exception {
        String err = Capture.err(() -> ConfigProps.main(new String[0]));
        assertTrue(err, err.startsWith("ConfigProps tester begins\n"
                + "ConfigProps tester begins, using file: ./config/testConfig.prop\n"
                + "PassMan configuration parameters:\n"
                + "..data store:\n"
                + "....class: com.wm.app.passman.datastore.DefaultDataStore\n"
                + "....params:\n"
                + "......fileName=>store.dat\n"
                + "..master password:\n"
                + "....class: com.wm.app.passman.masterpw.DefaultMasterPassword\n"));
        // Only the repeat limit is probed in the middle of the dump, so the other master-password
        // parameters are not pinned to any order.
        assertTrue(err, err.contains("......repeatLimit=>3\n"));
        assertTrue(err, err.endsWith("Encryptor Info:\n"
                + "..Default code: Base64\n"
                + "..Sanity code: Base64\n"
                + "..encryptor #0:\n"
                + "....class: com.wm.app.passman.encryption.DefaultEncryptor\n"
                + "....params:\n"
                + "\nprogram ends\n"));
    }

    @Test
    public void missingFileIsReported() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // A child process is used because the working directory of the running JVM can't be
        // changed.
        Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                "com.wm.app.passman.util.ConfigProps").directory(tmp.getRoot()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, p.waitFor());
        assertTrue(out, out.contains("oops: type(java.io.FileNotFoundException), "
                + "msg(./config/testConfig.prop (No such file or directory))\n"));
        assertTrue(out, out.endsWith("program ends\n"));
    }
}
