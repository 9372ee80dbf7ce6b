package com.wm.app.passman.masterpw;

import com.wm.app.passman.encryption.DefaultEncryptor;
import com.wm.passman.encryption.Encryptor;
import com.wm.passman.masterpw.MasterPasswordException;
import com.wm.util.security.WmSecureString;

import java.io.File;

/**
 * <p>Provides the default master password implementation.  It stores
 * the master passwords Base64-encoded only, so it provides
 * no security whatsoever in supplying a master password.</p>
 *
 * <p>If the master password can't be loaded, it falls back to a fixed
 * default master password.</p>
 *
 * @see com.wm.app.passman.masterpw.FileMasterPassword
 * @see com.wm.app.passman.encryption.DefaultEncryptor
 */
public class DefaultMasterPassword extends FileMasterPassword {


   ////////////////////////////////////////////////////////////////////////
   // Fields
   ////////////////////////////////////////////////////////////////////////


   /** 
    * The file name for saving the default master password.
    */
   private static final String DEFAULT_MPW_FILE = "defaultMpw.dat";


   /**
    * Default repetition count used when the configured value can't be parsed.
    */
   private static final int DEFAULT_REPETITION_COUNT = 4;


   /**
    * Default encryption scheme
    *
    */
   private Encryptor _encryptor = new DefaultEncryptor();


   ////////////////////////////////////////////////////////////////////////
   // Constructors
   ////////////////////////////////////////////////////////////////////////

   
   /**
    * Constructor for DefaultMasterPassword.
    */
   public DefaultMasterPassword() {
      super();
   }


   ////////////////////////////////////////////////////////////////////////
   // Methods
   ////////////////////////////////////////////////////////////////////////


   /**
    * Set the repetition count from its textual form.
    */
   public void setRepeatLimit(String inCountStr)
   {  
      int count = super.parseRepetitionCount(inCountStr, 
         DEFAULT_REPETITION_COUNT
      );
      super.setRepetitionCount(count);
   }


   /**
    * Handles a load failure by resetting the master password to the
    * default, saving it and loading it again.
    * 
    * @param inExcept  The previous load exception.
    */
   protected void retryLoadFromFile(MasterPasswordException inExcept)
   throws MasterPasswordException
   {
      _logger.log(MAJOR_MSG_CODE, 14, 6, "retry load");
      // Only a missing or empty store (and backup) starts over with the default master.
      if (new File(getFileName()).length() > 0 || new File(getFileName() + ".bak").length() > 0) {
         throw inExcept;
      }

      _mpw = new WmSecureString(DEFAULT);
      saveToFile();
      loadFromFile();
   }


   /**
    * Load the master password from the file - decrypt it via _encryptor.
    * @see com.wm.passman.encryption.Encryptor
    * @see #_encryptor
    */
   protected void loadFromFile()
   throws MasterPasswordException
   {
      _logger.log(MAJOR_MSG_CODE, 15, 6, "enter loadFromFile()");

      // read data from the file
      Object[] fileContents = null;
      try {
         fileContents = loadObjects();
      } catch (Exception e) {
         throw new MasterPasswordException(e);
      }

      decryptPasswords( (byte[][]) fileContents[0], _encryptor, null);
   }


   /**
    * Save (encrypted) the master password to file.
    * @see #_mpw
    * @throws MasterPasswordException if the master password file cannot be accessed
    * @see com.wm.passman.encryption.Encryptor
    * @see #_encryptor
    */
   protected void saveToFile()
   throws MasterPasswordException
   {
      // get the current master password object, encrypted with _encryptor
      byte[][] encPw = encryptPasswords(_encryptor, null);

      // save it to file
      try {
         saveObjects(new Object[] {encPw});
      } catch (Exception e) {
         throw new MasterPasswordException(e);
      }
   }


}
