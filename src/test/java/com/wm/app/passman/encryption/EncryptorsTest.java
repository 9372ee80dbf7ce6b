/*
 * Checks that DefaultEncryptor and EncryptorImpl report their codes and round trip a short string,
 * whether the key passed is null or a real one.
 */
package com.wm.app.passman.encryption;

import static org.junit.Assert.*;

import com.wm.util.security.WmSecureString;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class EncryptorsTest {

    @Test
    public void base64AndNone() throws Exception {
        DefaultEncryptor b64 = new DefaultEncryptor();
        assertEquals("Base64", b64.getCode());
        byte[] enc = b64.encrypt(new WmSecureString("ab"), null);
        assertEquals("AGEAYg==", new String(enc, StandardCharsets.US_ASCII));
        assertEquals("ab", b64.decrypt(enc, null).toString());
        // An empty byte array decodes to an empty string even when a key is given.
        assertEquals("", b64.decrypt(new byte[0], new WmSecureString("k")).toString());

        EncryptorImpl none = new EncryptorImpl();
        assertEquals("None", none.getCode());
        byte[] plain = none.encrypt(new WmSecureString("ab"), new WmSecureString("k"));
        // The pass-through code keeps each character as two bytes, high byte first, so "ab"
        // becomes 0, 'a', 0, 'b'.
        assertArrayEquals(new byte[] { 0, 'a', 0, 'b' }, plain);
        assertEquals("ab", none.decrypt(plain, null).toString());
    }
}
