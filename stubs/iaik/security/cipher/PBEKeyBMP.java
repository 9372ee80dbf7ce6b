/*
 * Stand-in for the IAIK toolkit's BMPString password key, which no registry serves: a
 * javax.crypto.interfaces.PBEKey holding the password characters; its encoding is the password
 * in UTF-16BE (BMPString). Salt and iteration count come from the cipher's parameters.
 */
package iaik.security.cipher;

import java.nio.charset.StandardCharsets;

import javax.crypto.interfaces.PBEKey;

public class PBEKeyBMP implements PBEKey {

    private static final long serialVersionUID = 1L;

    private final char[] password;

    public PBEKeyBMP(String password) {
        this.password = password.toCharArray();
    }

    public char[] getPassword() {
        return password.clone();
    }

    public byte[] getSalt() {
        return null;
    }

    public int getIterationCount() {
        return 0;
    }

    public String getAlgorithm() {
        return "PBE";
    }

    public String getFormat() {
        return "RAW";
    }

    public byte[] getEncoded() {
        return new String(password).getBytes(StandardCharsets.UTF_16BE);
    }
}
