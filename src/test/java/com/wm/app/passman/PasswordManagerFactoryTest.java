/*
 * Builds a password manager from a properties file written into a temporary folder and runs one
 * sequence through it: store and retrieve a password, verify and change the master password, check
 * the rejected changes and interval, then read the same files through a second manager. Locale and
 * time zone are fixed to US and UTC once for the whole class.
 */
package com.wm.app.passman;

import static org.junit.Assert.*;

import com.wm.app.passman.util.ConfigProps;
import com.wm.passman.PasswordManagerException;
import com.wm.passman.masterpw.PasswordValidationException;
import com.wm.util.security.WmSecureString;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PasswordManagerFactoryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void pinLocale() {
        Locale.setDefault(Locale.US);
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Writes pm.prop with a data store class and a master-password class, each given a file in
     * dir, a repeat limit of 3, Base64 as both default and sanity encoding, and the class for the
     * b64 encryptor, then parses it with ConfigProps.
     */
    private PassManConfig config(File dir) throws Exception {
        File props = new File(dir, "pm.prop");
        try (FileWriter w = new FileWriter(props)) {
            w.write("ds.className=com.wm.app.passman.datastore.DefaultDataStore\n"
                    + "ds.field.fileName=" + new File(dir, "store.dat").getPath() + "\n"
                    + "mpw.className=com.wm.app.passman.masterpw.DefaultMasterPassword\n"
                    + "mpw.field.fileName=" + new File(dir, "mpw.dat").getPath() + "\n"
                    + "mpw.field.repeatLimit=3\n"
                    + "enc.defaultCode=Base64\nenc.sanityCode=Base64\n"
                    + "enc.b64.className=com.wm.app.passman.encryption.DefaultEncryptor\n");
        }
        return ConfigProps.configFromPropsFile(props.getPath());
    }

    @Test
    public void testerSequence() throws Exception {
        File dir = tmp.getRoot();
        // Creating the manager writes mpw.dat right away; the internal handle count is 2 here and
        // 3 after the store and sanityCheck below, while listHandles shows only the user's handle.
        PassMan pm = PasswordManagerFactory.create(config(dir), null, null);
        assertTrue(new File(dir, "mpw.dat").exists());
        assertEquals(2, pm.listInternalHandles().length);

        assertTrue(pm.storePassword("proxy.http", new WmSecureString("s3cret")));
        assertEquals("s3cret", pm.retrievePassword("proxy.http").toString());
        assertEquals("Base64", pm.retrieveEncryptionCode("proxy.http"));
        assertArrayEquals(new String[] { "proxy.http" }, pm.listHandles());
        assertTrue(pm.sanityCheck());
        assertEquals(3, pm.listInternalHandles().length);

        // A new store accepts manage as master password; a successful change returns 1.
        assertTrue(pm.verifyMasterPassword(new WmSecureString("manage")));
        assertEquals(1, pm.updateMasterPassword(new WmSecureString("manage"), new WmSecureString("n3w")));
        // A wrong current password fails verification, reusing the current one fails validation,
        // and 367 days is refused, each with a fixed message; the interval then still reads 90 and
        // the state 0.
        try {
            pm.updateMasterPassword(new WmSecureString("bad"), new WmSecureString("x"));
            fail();
        } catch (PasswordManagerException e) {
            assertEquals("Verification of current master password failed", e.getMessage());
        }
        try {
            pm.updateMasterPassword(new WmSecureString("n3w"), new WmSecureString("n3w"));
            fail();
        } catch (PasswordValidationException e) {
            assertEquals("New master password must be different from current master", e.getMessage());
        }
        try {
            pm.setMasterExpirationInterval(367);
            fail();
        } catch (PasswordManagerException e) {
            assertEquals("Invalid master password expiration interval: 367", e.getMessage());
        }
        assertEquals(90, pm.getMasterExpirationInterval());
        assertEquals(0, pm.getMasterPasswordState());
        List<String> encs = Arrays.asList(pm.listEncryptors());
        assertTrue(encs.containsAll(Arrays.asList("None", "Base64", "default: Base64")));

        // another manager (not the cached one) over the same files
        PassMan again = PasswordManagerFactory.create("again", config(dir), null, null);
        // The second manager reads the password and accepts n3w, so both were kept in the files
        // and not only in pm.
        assertNotSame(pm, again);
        assertEquals("s3cret", again.retrievePassword("proxy.http").toString());
        assertTrue(again.verifyMasterPassword(new WmSecureString("n3w")));
    }
}
