/*
 * Exercises EntrustEncryptor both directly and through a PassMan built from a properties file. The
 * direct test round trips a secret under one key and expects decryption under a second key to
 * fail. The second test stores a password with one PassMan and reads it back with another PassMan
 * built on the same files. That can only pass if both the data store and the master-password file
 * keep what the first instance wrote.
 */
package com.wm.app.passman.encryption;

import static org.junit.Assert.*;

import com.wm.app.passman.PassMan;
import com.wm.app.passman.PasswordManagerFactory;
import com.wm.app.passman.util.ConfigProps;
import com.wm.passman.encryption.EncryptionException;
import com.wm.util.security.WmSecureString;

import java.io.File;
import java.io.FileWriter;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EntrustEncryptorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void roundTripAndWrongKey() throws Exception {
        EntrustEncryptor enc = new EntrustEncryptor();
        // The direct test and the PassMan config below use the same salt value.
        enc.setSalt("pepper12");
        assertEquals("EntrustPbePlus", enc.getCode());
        byte[] data = enc.encrypt(new WmSecureString("s3cret"), new WmSecureString("k1"));
        assertEquals("s3cret", enc.decrypt(data, new WmSecureString("k1")).toString());
        try {
            enc.decrypt(data, new WmSecureString("k2"));
            fail();
        } catch (EncryptionException e) {
            // the padding of the wrongly decrypted block is refused
        }
    }

    /**
     * Writes a config into the test's temporary folder. It names the data store and
     * master-password classes, both with files in that folder, and sets EntrustPbePlus as both the
     * default and the sanity code. It then builds a PassMan under the given name.
     */
    private PassMan passMan(String name) throws Exception {
        File dir = tmp.getRoot();
        File props = new File(dir, "pm.prop");
        try (FileWriter w = new FileWriter(props)) {
            w.write("ds.className=com.wm.app.passman.datastore.DefaultDataStore\n"
                    + "ds.field.fileName=" + new File(dir, "store.dat").getPath() + "\n"
                    + "mpw.className=com.wm.app.passman.masterpw.DefaultMasterPassword\n"
                    + "mpw.field.fileName=" + new File(dir, "mpw.dat").getPath() + "\n"
                    + "enc.defaultCode=EntrustPbePlus\nenc.sanityCode=EntrustPbePlus\n"
                    + "enc.pbe.className=com.wm.app.passman.encryption.EntrustEncryptor\n"
                    + "enc.pbe.field.salt=pepper12\n");
        }
        return PasswordManagerFactory.create(name, ConfigProps.configFromPropsFile(props.getPath()), null, null);
    }

    @Test
    public void passManStoresThroughItAcrossAReload() throws Exception {
        // Locale and time zone are pinned to fixed values before any PassMan is built, so the run
        // does not take on the machine's defaults.
        Locale.setDefault(Locale.US);
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        assertTrue(passMan("entrust-1").storePassword("proxy.http", new WmSecureString("s3cret")));

        // The name differs but the files are the same, so the code and password must come from
        // what the first instance stored.
        PassMan again = passMan("entrust-2");
        assertEquals("EntrustPbePlus", again.retrieveEncryptionCode("proxy.http"));
        assertEquals("s3cret", again.retrievePassword("proxy.http").toString());
    }
}
