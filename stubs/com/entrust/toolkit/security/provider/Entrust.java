/*
 * Stand-in for the Entrust toolkit's security provider, which no registry serves: a
 * java.security.Provider named "Entrust"; the JDK's providers do the cryptographic work. Its one
 * service, Cipher.PbeWithSHAAnd3_KeyTripleDES_CBC, hands every call to the JDK's SunJCE
 * PBEWithSHA1AndDESede (PKCS#12 pbeWithSHAAnd3-KeyTripleDES-CBC).
 */
package com.entrust.toolkit.security.provider;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.Provider;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

public class Entrust extends Provider {

    public Entrust() {
        super("Entrust", "1.0", "Stand-in for the Entrust provider; the JDK's providers serve the algorithms");
        put("Cipher.PbeWithSHAAnd3_KeyTripleDES_CBC", PbeWithSHAAnd3_KeyTripleDES_CBC.class.getName());
    }

    /** The PKCS#12 PBE cipher: every call goes to SunJCE's PBEWithSHA1AndDESede. */
    public static final class PbeWithSHAAnd3_KeyTripleDES_CBC extends CipherSpi {

        private final Cipher c;

        public PbeWithSHAAnd3_KeyTripleDES_CBC() {
            try {
                c = Cipher.getInstance("PBEWithSHA1AndDESede", "SunJCE");
            } catch (GeneralSecurityException e) {
                throw new ProviderException(e);
            }
        }

        /**
         * Requests to set a mode or padding are accepted and ignored in this stub. The wrapped
         * SunJCE cipher keeps its own CBC mode and PKCS5 padding.
         */
        protected void engineSetMode(String mode) {
        }

        protected void engineSetPadding(String padding) {
        }

        protected int engineGetBlockSize() {
            return c.getBlockSize();
        }

        protected int engineGetOutputSize(int inputLen) {
            return c.getOutputSize(inputLen);
        }

        protected byte[] engineGetIV() {
            return c.getIV();
        }

        protected AlgorithmParameters engineGetParameters() {
            return c.getParameters();
        }

        protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
            c.init(opmode, key, random);
        }

        protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            c.init(opmode, key, params, random);
        }

        protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            c.init(opmode, key, params, random);
        }

        protected byte[] engineUpdate(byte[] input, int offset, int len) {
            return c.update(input, offset, len);
        }

        protected int engineUpdate(byte[] input, int offset, int len, byte[] output, int outOffset)
                throws ShortBufferException {
            return c.update(input, offset, len, output, outOffset);
        }

        protected byte[] engineDoFinal(byte[] input, int offset, int len)
                throws IllegalBlockSizeException, BadPaddingException {
            return c.doFinal(input, offset, len);
        }

        protected int engineDoFinal(byte[] input, int offset, int len, byte[] output, int outOffset)
                throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
            return c.doFinal(input, offset, len, output, outOffset);
        }
    }
}
