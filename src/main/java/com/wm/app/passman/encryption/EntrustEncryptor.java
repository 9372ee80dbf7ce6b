package com.wm.app.passman.encryption;

import com.entrust.toolkit.security.provider.Initializer;
import com.wm.passman.encryption.EncryptionException;
import com.wm.util.security.WmSecureString;

import iaik.security.cipher.PBEKeyBMP;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.PBEParameterSpec;

/**
 * <p>A class that implements the Entrust PBE-SHA-TripleDES 
 * encryption/decryption algorithm.<p>
 * 
 * <p>The text to encrypt is supplied as a WmSecureString, which is then
 * converted (internally) to an array of bytes.  That array of bytes is
 * then encrypted and returned as a byte array.</p>
 *
 * <p>Decryption consumes a byte array and a symmetric key, returning a 
 * decrypted WmSecureString.  The decryption is based on the same symmetric
 * key (password).</p>
 * 
 * @see com.wm.passman.encryption.Encryptor
 *
 */
public class EntrustEncryptor extends BaseEncryptor {


   ////////////////////////////////////////////////////////////////////////
   // Fields
   ////////////////////////////////////////////////////////////////////////


   /**
    * <p>Specify the encryption cipher to use.  The actual code depends
    * on the underlying security provider.</p>
    */
   private final String CIPHER    = "PbeWithSHAAnd3_KeyTripleDES_CBC";


   /**
    * A code to describe the encryption code.
    */
   private final String ENC_CODE  = "EntrustPbePlus";


   /**
    * Arguments that drive the encryption.  This encryptor makes use
    * the salt and iteration count only.  This is cached for reuse.
    */
   private PBEParameterSpec _pbeParamSpec;


   /**
    * The salt to apply to the password to add a level of
    * protection.
    */
   private byte[] _salt;


   ////////////////////////////////////////////////////////////////////////
   // Constructors
   ////////////////////////////////////////////////////////////////////////

   
   /**
    * Constructor for EntrustEncryptor.  This should be used in the case
    * where the salt is to be generated internally by this encryptor.
    *    @see getSalt
    */
   public EntrustEncryptor() {
      this(null);
   }


   /**
    * Constructor for EntrustEncryptor this can be used when the salt is
    * being supplied from an external source.
    *    @param salt   Salt value to apply to password.
    *                  If passed a <code>null</code> value, then an internal
    *                  random salt will be generated.  The user can then use getSalt()
    *                  to retrieve the generated salt.
    *    @see getSalt
    */
   public EntrustEncryptor(byte[] salt) {
      Initializer.getInstance().setProviders(1);

      _salt = salt;
      try {
         setCode(ENC_CODE);
      } catch (EncryptionException ee) {
         _logger.log(MAJOR_MSG_CODE, 1, 1, 
            "error setting enc code(" + ENC_CODE + ")", 
            new String[] {ENC_CODE}
         );
      }
   }


   ////////////////////////////////////////////////////////////////////////
   // Methods
   ////////////////////////////////////////////////////////////////////////


   /**
    * Get the salt, generating a random one first if none is set.
    *    @return the salt value (16 bytes when generated here)
    */
   public byte[] getSalt()
   {
      if (_salt == null) {
         Random random = new SecureRandom();
         byte[] newSalt = new byte[16];
         random.nextBytes(newSalt);
         setSalt(newSalt);
      }
      return _salt;
   }


   /**
    * Control the value of the salt, the randomizing changes to be
    * applied to the password. Resets the PBEParameterSpec, because
    * both a salt and an interation count value must be present in the
    * PBEParameterSpec.
    *
    * @param salt   Salt value to apply to password.
    *               If passed a <code>null</code> value, then an internal
    *               random salt will be generated.  The user can then use getSalt()
    *               to retrieve the generated salt.
    */
   public void setSalt(byte[] salt)
   {
      _salt = salt;
      _pbeParamSpec = null;
   }


   /**
    * Supply the salt as a textual string. An alias for setSalt(byte[]),
    *  using the bytes of the string in the platform default charset.
    * 
    * @param salt   Salt value to apply to password.
    */
   public void setSalt(String salt)
   {
      setSalt(salt.getBytes());
   }


   /**
    * <p>Encrypt a secure string to protect the privacy of its contents.</p>
    *
    * @param str (in) A secure string to encrypt.
    * @param password The password (symmetric key) used to encrypt.
    *
    * @returns a byte array resulting from encrypting the contents of the secure string.
    * @throws EncryptionException if either buffer is null.
    * @throws EncryptionException if the secure buffer can't be encrypted.
    */
   public byte[] encrypt (WmSecureString str, WmSecureString password)
   throws EncryptionException
   {
      if (str == null) {
         throw new EncryptionException (
            "BAP.0105.00003", 
            EXCP_MSG_BUNDLE,
            new String[] {},
            "null encryption target"
         );
      }
      if (password == null) {
         throw new EncryptionException (
            "BAP.0105.00002", 
            EXCP_MSG_BUNDLE,
            new String[] {},
            "null encryption key"
         );
      }
      return convert(Cipher.ENCRYPT_MODE,  str.toByteArray(), password, 
         "error encrypting"
      );
   }


   /**
    * <p>Decrypt a byte array as a way of extracting the original buffer
    * that was protected by encryption. The decrypted bytes are returned
    * as a WmSecureString; a null or empty array yields an empty one.</p>
    *
    * @param data  (in) Byte array to decrypt.
    * @param password The password used to decrypt.
    * @returns String resulting from the decryption.
    * @throws EncryptionException if the password is null or the buffer can't be decrypted.
    */
   public WmSecureString decrypt (byte[] data, WmSecureString password)
   throws EncryptionException {
      if (password == null) {
         throw new EncryptionException (
            "BAP.0105.00004", 
            EXCP_MSG_BUNDLE,
            new String[] {},
            "null decryption key"
         );
      }
      byte[] returnBytes = null;
      if (data == null || data.length == 0) {
         returnBytes = new byte[0];
      } else {
         returnBytes = convert(Cipher.DECRYPT_MODE, data, password, 
            "error decrypting"
         );
      }
      return new WmSecureString(returnBytes);
   }


   /** 
    * <p>Gets the Entrust PBE cipher used for encryption/decryption.</p>
    *
    * <p>The cipher depends on both the CIPHER and the password, which
    * is why a new cipher object is assembled each time this method is 
    * called.</p>
    *
    * @see #CIPHER
    * @param encryptMode Either Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
    * @param password    The symmetric key (password) used to generate the cipher.
    *
    * @return A cipher for encrypting/decrypting using a password of passed encryptMode.
    * @throws GeneralSecurityException if the cipher can't be set up for the requested mode.
    */
   protected Cipher getCipher(int encryptMode, String password)
   throws GeneralSecurityException
   {
      // the cipher comes from the "Entrust" provider
      Cipher cipher = Cipher.getInstance(CIPHER, "Entrust"); 

      // PBEKeyBMP takes a String password (BMP coded)
      PBEKeyBMP pbeKey = new PBEKeyBMP(password);

      if (_pbeParamSpec == null) {
         // set the interation count to a once-through
         int iterations = 1;
         _pbeParamSpec = new PBEParameterSpec(getSalt(), iterations);
      }

      cipher.init(
         encryptMode, 
         pbeKey, 
         _pbeParamSpec
      );

      return cipher;
   }


   /**
    * <p>Encrypt/decrypt the contents of the passed buffer.</p>
    *
    * <p>The result is an array of bytes that represents
    * the resulting processed bytes, as governed by the current cipher and the 
    * supplied password.</p>
    *
    * @see getCipher
    * @param encryptMode Either Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
    * @param data  Input buffer to encrypt.
    * @param password Password used for encryption/decryption
    * @param errorMsg Data associated with any error message
    *
    * @return the byte[] that has been converted
    * @throws EncryptionException if an exception has occurred during 
    *  the encryption/decryption.
    */
   protected byte[] convert(int encryptMode, byte[] data, WmSecureString password, String errorMsg)
   throws EncryptionException
   {
      byte[] converted = null;

      try {
         Cipher cipher = getCipher(encryptMode, password.toString());
         converted = cipher.doFinal(data);
      } catch (Exception e) {
         _logger.logError(
            "EntrustEncryptor#convert(" + encryptMode + ", data, password, " +
               errorMsg + ")",
            e,
            e.getMessage()
         );
         throw new EncryptionException(e); 
      }
      return converted;
   }


   /**
    * Appends a readable listing of the salt bytes to the buffer.
    */
   private final void dumpSalt(StringBuffer inBuff)
   {
      if (_salt != null) {
         inBuff.append("...salt bytes: ");
         for (int ndx = 0; ndx < _salt.length; ndx++) {
            if (ndx > 0) { inBuff.append(","); }
            inBuff.append(_salt[ndx]);
         }
         inBuff.append("\n");
      } else {
         inBuff.append("...null salt!\n");
      }
      return;
   }


}
