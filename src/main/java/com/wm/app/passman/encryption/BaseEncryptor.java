package com.wm.app.passman.encryption;

import com.wm.app.passman.util.JavaLogger;
import com.wm.passman.encryption.EncryptionException;
import com.wm.passman.encryption.Encryptor;
import com.wm.passman.util.Logger;
import com.wm.util.security.WmSecureString;

/**
 * <p>An abstract base class for encryptors.  This class provides functionality
 * that each subclass can make use of, such as storing the encryptor code 
 * (currently a string). As an implementation of the 
 * Encryptor interface, BaseEncryptor needs to be subclassed (specialized) in order 
 * to implement the encrypt&#42;() and decrypt&#42;() methods.</p>
 *
 * <p>BaseEncryptor keeps track of a logger in case extra diagnostic information 
 * is required for troubleshooting.  Logs with major code MAJOR_MSG_CODE (4).</p>
 * 
 * @see com.wm.passman.encryption.Encryptor
 *
 */
public abstract class BaseEncryptor implements Encryptor {


   ////////////////////////////////////////////////////////////////////////
   // Fields
   ////////////////////////////////////////////////////////////////////////


   /**
    * Message resource bundle for internationalized messages.
    */
   public static final String EXCP_MSG_BUNDLE = "com.wm.app.passman.resources.PassManExceptionBundle";


   /**
    * The major msg code for Logger to identify source of log msg.
    */
   public static final int MAJOR_MSG_CODE = 4;


   /**
    * Encoding used to store as byte arrays.
    */
   protected static final String ENCODING = "UTF-16BE";


   /**
    * The string that describes this encryptor.
    */
   private String _encCode;


   /**
    * Where warnings, etc., can be logged.
    */
   protected Logger _logger = new JavaLogger();


   ////////////////////////////////////////////////////////////////////////
   // Constructors
   ////////////////////////////////////////////////////////////////////////

   
   /**
    * <p>Constructor for BaseEncryptor. Minimal work here - just let the
    * subclasses declare themselves via setCode().</p>
    */
   public BaseEncryptor() { }


   ////////////////////////////////////////////////////////////////////////
   // Methods
   ////////////////////////////////////////////////////////////////////////


   /**
    * <p>Controls the destination of any logging messages from the 
    * BaseEncryptor, such as encoding or decryption failures.
    * </p> 
    * 
    *
    * @param   inLogger  the logger to use for logging; ignored if null
    */
   public void setLogger (Logger inLogger) {
      if (inLogger != null) {
         _logger = inLogger;
      }
   }


   /**
    * <p>Get the code that describes which encryptor is being used.</p>
    *
    * @see #setCode
    * @return encryptor code
    */
   public String getCode() {
      return _encCode;
   }


   /**
    * <p>Set the code that describes which encryptor is being used.</p>
    *
    * @see #getCode
    * @param inCode Encryptor code
    * @throws EncryptionException if the code is null or empty
    */
   protected void setCode (String inCode)
   throws EncryptionException
   {
      if (inCode != null && inCode.length() != 0) {
         _encCode = inCode;
      } else {
         throw new EncryptionException(
            "BAP.0105.00001", 
            EXCP_MSG_BUNDLE,
            new String[] {inCode},
            "unknown encryption code: " + inCode
         );
      }
   }


   ////////////////////////////////////////////////////
   // inherited behavior that needs to be subclassed
   ////////////////////////////////////////////////////


   /**
    * Encrypt a buffer to protect the privacy of its contents.
    */
   public abstract byte[] encrypt (WmSecureString inBuff, WmSecureString inKey)
   throws EncryptionException;


   /**
    * Decrypt a buffer to retrieve its contents.
    */
   public abstract WmSecureString decrypt (byte[] inArray, WmSecureString inKey)
   throws EncryptionException;


}
