/*
 * Tests the file-backed master passwords that share FileMasterPassword. A helper stores a new
 * master, reads it through a second instance and checks that earlier masters are refused. Other
 * tests check three more cases: the history of previous masters is trimmed to the repeat limit, a
 * damaged file makes retrieve fail without being overwritten, and a list of masters that can't be
 * decrypted leaves no current master set.
 */
package com.wm.app.passman.masterpw;

import static org.junit.Assert.*;

import com.wm.app.passman.encryption.EntrustEncryptor;
import com.wm.passman.masterpw.MasterPasswordException;
import com.wm.passman.masterpw.PasswordValidationException;
import com.wm.util.security.WmSecureString;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Supplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileMasterPasswordTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Takes a supplier so the same steps can run for any subclass, and puts the class name in the
     * file name so each class gets its own file. Retrieving from a store that doesn't exist yet
     * gives "manage" and creates the file.
     */
    private void storeAndRefuse(Supplier<FileMasterPassword> make) throws Exception {
        String file = new File(tmp.getRoot(), "mpw-" + make.get().getClass().getSimpleName()).getPath();
        FileMasterPassword mpw = make.get();
        mpw.setFileName(file);
        assertEquals("manage", mpw.retrieve().toString());
        assertTrue(new File(file).exists());
        mpw.store(new WmSecureString("abc"));

        FileMasterPassword next = make.get();
        next.setFileName(file);
        assertEquals("abc", next.retrieve().toString());
        // The old default now counts as a previous master, and the one just stored is the current
        // master; each gets its own message.
        assertRefused(next, "manage", "New master password must be different from previous saved masters");
        assertRefused(next, "abc", "New master password must be different from current master");
    }

    private void assertRefused(FileMasterPassword mpw, String pw, String msg) throws Exception {
        try {
            mpw.store(new WmSecureString(pw));
            fail(pw);
        } catch (PasswordValidationException e) {
            assertEquals(msg, e.getMessage());
        }
    }

    @Test
    public void masterPasswordImpl() throws Exception {
        storeAndRefuse(MasterPasswordImpl::new);
    }

    @Test
    public void historyKeepsAtMostTheLimit() throws Exception {
        DefaultMasterPassword mpw = new DefaultMasterPassword();
        mpw.setFileName(new File(tmp.getRoot(), "limit").getPath());
        // The limit counts the current master as well, so the history keeps limit minus one. Limit
        // 1 keeps none, 4 keeps three, and lowering it to 2 trims the history to the newest one,
        // "b4", which was current before "c1".
        mpw.setRepeatLimit("1");   // no previous masters
        mpw.store(new WmSecureString("a1"));
        mpw.store(new WmSecureString("a2"));
        assertEquals(0, mpw._prevMpws.length);

        mpw.setRepeatLimit("4");   // three previous masters
        for (String pw : new String[] { "b1", "b2", "b3", "b4" })
            mpw.store(new WmSecureString(pw));
        assertEquals(3, mpw._prevMpws.length);
        mpw.setRepeatLimit("2");   // lowered to one
        mpw.store(new WmSecureString("c1"));
        assertEquals(1, mpw._prevMpws.length);
        assertEquals("b4", mpw._prevMpws[0].toString());
    }

    @Test
    public void unreadableStoreIsKeptNotResetToTheDefault() throws Exception {
        for (Supplier<FileMasterPassword> make : Arrays.<Supplier<FileMasterPassword>>asList(
                MasterPasswordImpl::new, DefaultMasterPassword::new, EntrustMasterPassword::new)) {
            File file = new File(tmp.getRoot(), "mpw-" + make.get().getClass().getSimpleName());
            FileMasterPassword mpw = make.get();
            mpw.setFileName(file.getPath());
            mpw.store(new WmSecureString("abc"));
            // Overwrites the stored file with bytes that none of the three classes can read as a
            // master file.
            byte[] damaged = "not a master file".getBytes(StandardCharsets.US_ASCII);
            Files.write(file.toPath(), damaged);

            FileMasterPassword next = make.get();
            next.setFileName(file.getPath());
            try {
                next.retrieve();
                fail(file.getName());
            } catch (MasterPasswordException e) {
                // the store is there but can't be read
            }
            // The failed retrieve must leave the damaged bytes in place rather than write a fresh
            // default store.
            assertArrayEquals(damaged, Files.readAllBytes(file.toPath()));
        }
    }

    @Test
    public void undecryptableMastersAreRefused() throws Exception {
        EntrustEncryptor enc = new EntrustEncryptor();
        enc.setSalt("pepper12");
        WmSecureString key = new WmSecureString("k1");
        byte[] good = enc.encrypt(new WmSecureString("abc"), key);
        // Dropping the last byte makes the encryptor refuse the ciphertext. The second case puts a
        // good master first, so one bad entry is enough to refuse the whole list.
        byte[] cut = Arrays.copyOf(good, good.length - 1);
        MasterPasswordImpl mpw = new MasterPasswordImpl();
        mpw.setRepeatLimit("2");
        for (byte[][] masters : new byte[][][] { { cut }, { good, cut } }) {
            try {
                mpw.decryptPasswords(masters, enc, key);
                fail();
            } catch (MasterPasswordException e) {
                // the encryptor refused the bytes
            }
            // Even when an earlier entry decrypted, no current master may be left set.
            assertNull(mpw._mpw);
        }
    }
}
