package com.wm.app.passman.masterpw;

import com.wm.app.passman.encryption.EncryptorImpl;
import com.wm.passman.encryption.Encryptor;
import com.wm.passman.masterpw.MasterPasswordException;
import com.wm.util.security.WmSecureString;

import java.io.File;

/**
 * File-backed master password store that hands EncryptorImpl to the inherited encrypt and decrypt
 * steps. No extra key is passed to either step.
 */
public class MasterPasswordImpl extends FileMasterPassword {
  private static final String DEFAULT_MPW_FILE = "bareMpw.dat";

  // the default number of repetitions of each master password.
  private static final int DEFAULT_REPETITION_COUNT = 1;

  // object to do the actual password encryption and decryption,
  // used on the masters before we write them to our data store
  private Encryptor _encryptor = new EncryptorImpl();


  /**
   * Specify how many times each master password will be
   * used to encrypt the next master password.
   * @param inCountStr the string version of the above described count
   */
  public void setRepeatLimit(String inCountStr) {
    // DEFAULT_REPETITION_COUNT is the fallback handed to the parser for when the string cannot be
    // used as a count.
    int count = super.parseRepetitionCount(inCountStr, DEFAULT_REPETITION_COUNT);
    super.setRepetitionCount(count);
  }


  protected void retryLoadFromFile(MasterPasswordException inExcept) throws MasterPasswordException {
    _logger.log(MAJOR_MSG_CODE, 14, 6, "retry load");
    // Only a missing or empty store (and backup) starts over with the default master. A store that
    // is there but can't be read is left as it is, and the load failure goes to the caller.
    if (new File(getFileName()).length() > 0 || new File(getFileName() + ".bak").length() > 0) {
      throw inExcept;
    }
    // see if we can recover, we might be the victim of a bad load of the
    // manage master
    _mpw = new WmSecureString(DEFAULT);
    // Saving before reloading means loadFromFile reads back the store just rewritten from _mpw. A
    // failure in either call propagates to the caller.
    saveToFile();

    // now try this
    loadFromFile();
  }


  protected void loadFromFile() throws MasterPasswordException {
    _logger.log(MAJOR_MSG_CODE, 15, 6, "enter loadFromFile()");
    Object[] fileContents = null;

    try {
      // Any failure while reading is rethrown wrapped in MasterPasswordException.
      fileContents = loadObjects();
    }
    catch (Exception e) {
      throw new MasterPasswordException(e);
    }

    // decrypt the master passwords we just retrieved
    decryptPasswords(
      (byte[][])fileContents[0],
      _encryptor,
      null);
  }


  protected void saveToFile() throws MasterPasswordException {
    byte[][] encPw = encryptPasswords(_encryptor, null);

    try {
      // The store holds a one-element array. loadFromFile reads element 0 as byte[][], so both
      // methods must keep this layout.
      saveObjects(new Object[] { encPw });
    }
    catch (Exception e) {
      throw new MasterPasswordException(e);
    }
  }

}
