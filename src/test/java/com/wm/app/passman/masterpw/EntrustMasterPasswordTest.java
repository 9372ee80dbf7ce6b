/*
 * Checks EntrustMasterPassword against a file in a temporary folder. A fresh file yields the
 * default master "manage", and a stored master is read back by a second instance. The file must
 * hold neither the plain text nor its two-bytes-per-character form.
 */
package com.wm.app.passman.masterpw;

import static org.junit.Assert.*;

import com.wm.util.security.WmSecureString;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EntrustMasterPasswordTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void storeThenRetrieveFromAnotherInstance() throws Exception {
        String file = new File(tmp.getRoot(), "empwd.dat").getPath();
        EntrustMasterPassword mpw = new EntrustMasterPassword();
        mpw.setFileName(file);
        assertEquals("manage", mpw.retrieve().toString());
        mpw.store(new WmSecureString("abc"));

        EntrustMasterPassword next = new EntrustMasterPassword();
        next.setFileName(file);
        assertEquals("abc", next.retrieve().toString());

        // ISO-8859-1 maps each byte to exactly one char, so the searches below look at the raw
        // file bytes.
        String raw = new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.ISO_8859_1);
        assertFalse(raw.contains("abc"));
        assertFalse(raw.contains("\0a\0b\0c"));
    }
}
