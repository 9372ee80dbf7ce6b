package com.wm.app.passman.masterpw;

import com.wm.app.passman.util.JavaLogger;
import com.wm.passman.encryption.EncryptionException;
import com.wm.passman.encryption.Encryptor;
import com.wm.passman.masterpw.MasterPassword;
import com.wm.passman.masterpw.MasterPasswordException;
import com.wm.passman.masterpw.PasswordValidationException;
import com.wm.passman.util.Logger;
import com.wm.util.security.WmSecureString;

/**
 * <p>Implements common functionality for storing master passwords.</p>
 *
 * <p>The underlying storing of master password(s) is performed by retrieve() and
 * store() which must be overridden by a subclass.</p>
 *
 * <p>MasterPassword implementations will only need 2 methods: retrieve().
 * and store().
 * </p>
 *
 * <p>Encrypted master passwords are decrypted using an Encryptor.
 * The decrypted master password is retrieved via retrieve().</p>
 *
 * <p>A limited number of prior master passwords is remembered, so that a
 * new master password can be checked against them.</p>
 * 
 *
 * @see com.wm.app.passman.masterpw.FileMasterPassword
 * @see com.wm.passman.encryption.Encryptor
 */
public abstract class BaseMasterPassword implements MasterPassword {


   ////////////////////////////////////////////////////////////////////////
   // Fields
   ////////////////////////////////////////////////////////////////////////


   /**
    * Message resource bundle for internationalized messages.
    */
   protected static final String EXCP_MSG_BUNDLE = "com.wm.app.passman.resources.PassManExceptionBundle";


   /**
    * The major msg code for Logger to identify source of log msg.
    */
   protected static final int MAJOR_MSG_CODE = 3;


   /**
    * Default repetition count.
    */
   private static final int DEFAULT_NO_REPEAT_COUNT = 1;


   /**
    * The number of previous masters that are kept.
    */
   private int _oldPwCount = 0;


   /**
    * The master password.
    */
   protected WmSecureString _mpw;


   /**
    * Any previous master passwords that are remembered.
    */
   protected WmSecureString[] _prevMpws;


   /**
    * Where warnings, etc., can be logged.
    */
   protected Logger _logger = new JavaLogger();


   ////////////////////////////////////////////////////////////////////////
   // Constructors
   ////////////////////////////////////////////////////////////////////////

   
   /**
    * Constructor for BaseMasterPassword.  Since this is an abstract class,
    * there is no provision for public construction.  Since adjustable
    * parameters are at least theoretically a general idea, protect those
    * constructors for use by subclasses.
    */
   protected BaseMasterPassword ()
   {
      this(DEFAULT_NO_REPEAT_COUNT);
   }


   /**
    * Constructor that defines how many previous master passwords
    * are kept; negative values count as 0.
    *
    * @param inLimit How many previous masters to keep
    */
   protected BaseMasterPassword (int inLimit) {
      _oldPwCount = (inLimit <= 0) ? 0 : inLimit;
      _mpw = null;
      _prevMpws = new WmSecureString[0];
   }


   ////////////////////////////////////////////////////////////////////////
   // Methods
   ////////////////////////////////////////////////////////////////////////


   /**
    * <p>Controls the destination of any logging messages from the 
    * BaseMasterPassword, such as failed encryptions or decryptions.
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


   ////////////////////////////////////////////////////////////////////
   // Abstract methods to be subclassed.
   ////////////////////////////////////////////////////////////////////


   /**
    * <p>Retrieve the saved master password.</p>
    *
    * @return the current master password
    * @throws MasterPasswordException if the master cannot be loaded.
    */
   public abstract WmSecureString retrieve ()
   throws MasterPasswordException;


   /**
    * <p>Set or change the master password so that it will be
    * retrievable via MasterPassword.retrieve().</p>
    *
    * @param  inPw the new master password
    * @throws MasterPasswordException if the new password cannot be saved.
    */
   public abstract void store (WmSecureString inPw)
   throws MasterPasswordException;


   /**
    * Forget all previous master passwords.
    *    @throws MasterPasswordException if the previous masters cannot be cleared.
    */
   public void reset ()
   throws MasterPasswordException
   {
      _prevMpws = new WmSecureString[0];
   }


   ////////////////////////////////////////////////////////////////////
   // Operations for controlling previous master password(s)
   ////////////////////////////////////////////////////////////////////


   /**
    * Get the repetition count, which is one more than the number of
    * previous master passwords kept.
    * 
    * @return the repetition count
    */
   public int getRepetitionCount ()
   {
      return _oldPwCount + 1;
   }


   /**
    * Get the maximum number of prior master passwords.
    * @return maximum number of previous masters kept
    */
   protected int getMaxPreviousMasters() {
      return _oldPwCount;
   }


   /**
    * Parse a string (probably from a configuration file) into a repetition count. 
    * If the value can't be parsed, use the default.
    *
    * @param inCountStr The repetition count as text
    * @return the parsed count, or the default
    */
   protected int parseRepetitionCount (String inCountStr) {
      return parseRepetitionCount(inCountStr, DEFAULT_NO_REPEAT_COUNT);
   }


   /**
    * Parse a string (probably from a configuration file) into a repetition count. 
    * If the value can't be parsed, use the provided default.
    *
    * @param inCountStr The repetition count as text
    * @param inDefault  The default for the repetition count.
    * @return the parsed count, or inDefault
    */
   protected int parseRepetitionCount (String inCountStr, int inDefault) {
      _logger.log(MAJOR_MSG_CODE, 16, 6, 
         "parse repetition count(" + inCountStr + ")",
         new String[] {inCountStr}
      );
      int parsedCount = inDefault;
      try {
         parsedCount = Integer.parseInt(inCountStr);
      } catch (NumberFormatException nfe) {
         _logger.log(
            MAJOR_MSG_CODE, 12,
            2, "bad repetition count: " + inCountStr, 
            new String[] {inCountStr}
         );
         parsedCount = inDefault;
      }
      return parsedCount;
   }


   /**
    * Set the repetition count; the number of previous master passwords
    * kept becomes one less (at least 0).
    *
    * @param inCount The repetition count
    */
   protected void setRepetitionCount (int inCount) {
      _logger.log(MAJOR_MSG_CODE, 1, 6, 
         "set repetition count(" + inCount + ")",
         new String[] {String.valueOf(inCount)}
      );
      _oldPwCount = Math.max(inCount - 1, 0);
   }


   ////////////////////////////////////////////////////////////////////
   // Operations for reseting the master password.
   ////////////////////////////////////////////////////////////////////


   /**
    * <p>Verify that the new password is not the same as the
    * current master password or one of the remembered previous ones.</p>
    *
    * @param inPw New password to validate
    * @return false if no master password was previously set, else true
    * @throws PasswordValidationException if inPw is empty or
    *         is the same as another master password
    * @throws MasterPasswordException if the master cannot be read 
    */
   public boolean validateNewMaster (WmSecureString inPw) 
   throws PasswordValidationException, MasterPasswordException
   {
      _logger.log(MAJOR_MSG_CODE, 2, 6, "validating new master password");

      boolean rc = true;

      if (inPw == null || inPw.length() == 0) {
         throw new PasswordValidationException("BAP.0104.00001", EXCP_MSG_BUNDLE,
            new String[] {},
            "null/empty new master"
         );
      }

      if (_mpw == null) {
         _mpw = retrieve();
      }

      if (_mpw == null || _mpw.length() == 0) {
         _logger.log(MAJOR_MSG_CODE, 7, 3, "master password not previously set");
         rc = false;
      } else {
         if (inPw.equals(_mpw)) {
            throw new PasswordValidationException (
               "BAP.0104.00002",
               EXCP_MSG_BUNDLE,
               new String[] {},
               "same as current master"
            );
         }
      }
      if (rc && getMaxPreviousMasters() > 0) {
         rc = validateAgainstPreviousMasters(inPw);
      }

      _logger.log(MAJOR_MSG_CODE, 3, 6, "end new master password validation");
      return rc;
   }


   /**
    * Verify that the new master password is unique among the previous
    * known and saved master passwords.  The verification is done with
    * equals().
    *
    * @param inPw New password to validate
    * @throws PasswordValidationException if inPw is 
    *         the same as a previous master password
    */
   private boolean validateAgainstPreviousMasters (WmSecureString inPw) 
   throws PasswordValidationException, MasterPasswordException
   {
      boolean rc = true;

      if (_prevMpws == null) { return rc; }
      if (inPw.length() <= 0) { return rc; }

      for (int ndx = 0; ndx < _prevMpws.length; ndx++) {
         if (_prevMpws[ndx].equals(inPw)) {
            throw new PasswordValidationException (
               "BAP.0104.00003",
               EXCP_MSG_BUNDLE,
               new String[] {},
               "same as previous master"
            );
         }
      }
      return rc;
   }


   /**
    * <p>Remember an old master password.</p> 
    *
    * <p>Pushes the old value onto the front of the array of previous
    * masters; it keeps at most the maximum, so the oldest drop off, and
    * none when the maximum is 0.</p>
    * @param inPw Old master password to remember.
    */
   protected void saveOldMaster(WmSecureString inPw)
   {
      _logger.log(MAJOR_MSG_CODE, 4, 6, "saving old master");

      int max = getMaxPreviousMasters();
      if (max <= 0) {
         _prevMpws = new WmSecureString[0];
         return;
      }
      int kept = (_prevMpws == null) ? 0 : Math.min(_prevMpws.length, max - 1);
      WmSecureString[] temp = new WmSecureString[kept + 1];
      if (kept > 0) {
         System.arraycopy(_prevMpws, 0, temp, 1, kept);
      }
      temp[0] = inPw;
      _prevMpws = temp;
   }


   ////////////////////////////////////////////////////////////////////
   // Operations for handling encryption/decryption.
   ////////////////////////////////////////////////////////////////////


   /**
    * Encrypt the master password followed by the previous passwords.
    * @param inEncryptor Defines how to encrypt.
    * @param inKey       Symmetric key when using that for encryption.
    */
   protected byte[][] encryptPasswords (Encryptor inEncryptor, WmSecureString inKey)
   {
      _logger.log(MAJOR_MSG_CODE, 5, 6, "encrypting passwords");

      int pwCount = (_prevMpws == null) ? 1 : _prevMpws.length + 1;
      byte[][] returnArray = new byte[pwCount][];
      returnArray[0] = encryptMaster(_mpw, inEncryptor, inKey);

      for (int ndx = 1; ndx < returnArray.length; ndx++) {
         returnArray[ndx] = encryptMaster(_prevMpws[ndx-1], inEncryptor, inKey);
      }
      return returnArray;
   }


   /**
    * Decrypt the master password and any prior master passwords.
    */
   protected void decryptPasswords (byte[][] inArray, Encryptor inEncryptor, WmSecureString inKey) 
   throws MasterPasswordException
   {
      _logger.log(MAJOR_MSG_CODE, 6, 6, "decrypting passwords");

      if (inArray == null || inArray.length < 1) {
         throw new PasswordValidationException (
            "BAP.0104.00009",
            EXCP_MSG_BUNDLE,
            new String[] {},
            "no masters to decrypt"
         );
      }
      // The master is set only once every entry has been decrypted.
      WmSecureString mpw = decryptMaster(inArray[0], inEncryptor, inKey);
      int prevMpwCount = Math.min(inArray.length-1, getMaxPreviousMasters());
      _prevMpws = new WmSecureString[prevMpwCount];

      for (int ndx = 0; ndx < _prevMpws.length; ndx++) {
         _prevMpws[ndx] = decryptMaster(inArray[ndx+1], inEncryptor, inKey);
      }
      _mpw = mpw;
      return;
   }


   /**
    * Encrypt a master password.
    * @return byte array, which is the contents of inBuff, encrypted
    *   by inEncryptor, using the key inKey; null if encryption failed.
    */
   private byte[] encryptMaster(WmSecureString inBuff, Encryptor inEncryptor,
      WmSecureString inKey)
   {
      byte[] returnBytes = null;
      try {
         returnBytes = inEncryptor.encrypt(inBuff, inKey);
      } catch (EncryptionException e) {
         _logger.logWarning("BaseMasterPassword.encryptMaster", e, 
            "error encrypting: " + e.toString()
         );
         returnBytes = null;
      }
      return returnBytes;
   }


   /**
    * Decrypt a master password.
    * @return the master password without encryption
    * @throws MasterPasswordException if decryption failed
    */
   private WmSecureString decryptMaster(byte[] inBytes, Encryptor inEncryptor,
      WmSecureString inKey) throws MasterPasswordException
   {
      WmSecureString returnStr = null;
      try {
         returnStr = inEncryptor.decrypt(inBytes, inKey);
      } catch (EncryptionException e) {
         _logger.logWarning("BaseMasterPassword.decryptMaster", e, 
            "error decrypting: " + e.toString()
         );
         throw new MasterPasswordException(e);
      }
      return returnStr;
   }


}
