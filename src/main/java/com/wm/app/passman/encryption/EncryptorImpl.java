package com.wm.app.passman.encryption;

import com.wm.passman.encryption.EncryptionException;
import com.wm.util.security.WmSecureString;

import java.io.UnsupportedEncodingException;

/**
 * <p>Encryptor that merely converts, providing no encryption 
 * whatsoever.</p>
 *
 * <p>Converts buffers into byte arrays and back again.</p>
 * 
 * @see com.wm.passman.encryption.Encryptor
 *
 */
public class EncryptorImpl extends BaseEncryptor {


   ////////////////////////////////////////////////////////////////////////
   // Fields
   ////////////////////////////////////////////////////////////////////////


   /**
    * The default encryption code.
    */
   private static final String DEFAULT_ENC_CODE = "None";


   ////////////////////////////////////////////////////////////////////////
   // Constructors
   ////////////////////////////////////////////////////////////////////////

   
   /**
    * Constructor for EncryptorImpl.  Register self.
    */
   public EncryptorImpl()
   {
      try {
         super.setCode(DEFAULT_ENC_CODE);
      } catch (EncryptionException ee) {
         _logger.log(MAJOR_MSG_CODE, 1, 1, 
            "serious problem with enc code(" + DEFAULT_ENC_CODE + ")", 
            new String[] {DEFAULT_ENC_CODE}
         );
      }
   }


   ////////////////////////////////////////////////////////////////////////
   // Methods
   ////////////////////////////////////////////////////////////////////////


   /**
    * <p> Encrypt a buffer to protect the privacy of its contents.</p>
    *
    * <p> In this class we take a WmSecureString and convert to 
    * bytes [UTF-16BE].</p>
    *
    * <p> The second parameter is not used here.</p>
    *
    * @param inBuff  (in) Buffer to encrypt.
    * @param inKey   (in) Encryption key.
    * @returns byte array resulting from the encryption.
    * @throws EncyptionException if the buffer can't be encrypted.
    */
   public byte[] encrypt (WmSecureString inBuff, WmSecureString inKey)
   throws EncryptionException
   {
      if (inBuff == null) {
         throw new NullPointerException("encrypt(null,master)");
      }

      byte[] returnArray = null;

      try {
         returnArray = inBuff.toByteArray(ENCODING);
      } catch (UnsupportedEncodingException uee) {
         _logger.logError(
            "secBuff.toByteArray(" + ENCODING + ")",
            uee,
            "can't encode with " + ENCODING
         );
         throw new EncryptionException(uee);
      }
      return returnArray;
   }


   /**
    * <p> Decrypt a buffer as a way of extracting the original buffer
    * that was protected by encryption.</p>
    *
    * <p> Here this means converting a byte array
    * to a WmSecureString. A null or empty array yields an empty string.</p>
    *
    * @param inArray  (in) byte[] to decrypt
    * @param inKey    (in) Decryption key.
    * @returns string, which is the result of the decryption
    * @throws EncryptionException if the buffer can't be decrypted.
    */
   public WmSecureString decrypt (byte[] inArray, WmSecureString inKey)
   throws EncryptionException
   {
      WmSecureString returnBuff = null;
      if (inArray == null || inArray.length == 0) {
         returnBuff = new WmSecureString("");
      } else {
         try {
            returnBuff = new WmSecureString(inArray, ENCODING);
         } catch (UnsupportedEncodingException uee) {
            _logger.logError(
               "new WmSecureString(..., " + ENCODING + ")",
               uee,
               "can't make a String using " + ENCODING
            );
            throw new EncryptionException(uee);
         }
      }
      
      return returnBuff;
   }


}
