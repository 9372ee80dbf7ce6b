package com.wm.app.passman.masterpw;

import com.wm.app.passman.encryption.EntrustEncryptor;
import com.wm.passman.masterpw.MasterPasswordException;
import com.wm.util.security.Bytes;
import com.wm.util.security.WmSecureString;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

/**
 * Extension of FileMasterPassword - stores password obscured
 * in a file.
 */
public class EntrustMasterPassword extends FileMasterPassword {
    // Default file name, used if file name is not set via setFileName
    private static final String DEFAULT_MPW_FILE = "empwd.dat";

    // Default number of allowed repetitions.
    private static final int DEFAULT_REPETITION_COUNT = 4;

    private EntrustEncryptor _encryptor;
    private byte[] _salt = null;
    private WmSecureString _password = null;


    /**
     * Construct an EntrustMasterPassword object. This allocates an
     * EntrustEncryptor object and obtains the salt used
     * to encrypt the data in the password file.
     */
    public EntrustMasterPassword() {
        _encryptor = new EntrustEncryptor();
        _salt = _encryptor.getSalt();
    }


    /**
     * Sets the number of times to repeat the failed login attempt.
     * 
     * @param count Number of repetitions (as a string)
     */
    public void setRepeatLimit(String count) {
        int ct = parseRepetitionCount(count, DEFAULT_REPETITION_COUNT);
        super.setRepetitionCount(ct);        
    }


    /**
     * If the initial load from file fails, this routine is called to look
     * for other ways to load the password data. The base class implementation
     * always re-throws the exception (i.e., it assumes there is no recovery).
     * The Entrust implementation, though, assumes that the passwords file
     * does not exist or is not usable.
     * It replaces the masterpassword with the factory value
     * (manage) and tries the save/load cycle again.
     * Note: if this still fails, then the file's entrust objects are 
     * unreadable!
     * 
     * @param inExcept the exception thrown by the initial load
     * @throws MasterPasswordException 
     */
    protected void retryLoadFromFile(MasterPasswordException inExcept) 
            throws MasterPasswordException {
        
        _logger.log(MAJOR_MSG_CODE, 14, 6, "retry load");
        // Only a missing or empty store (and backup) starts over with the default master.
        if (new File(getFileName()).length() > 0 || new File(getFileName() + ".bak").length() > 0) {
            throw inExcept;
        }
        // Initialize with the default and write the file:
        _mpw = new WmSecureString(DEFAULT); 
        saveToFile();
        // load the file again - any more failures are thrown
        loadFromFile();
    } // end method retryLoadFromFile(MasterPasswordException)


    /**
     * Reads the entries from the file that represents persistent storage
     * via loadObjects().
     * It sets the salt and reads the file contents which is an entrust-
     * encrypted password.
     * 
     * @throws MasterPasswordException
     */
    protected void loadFromFile() throws MasterPasswordException {

        _logger.log(MAJOR_MSG_CODE, 15, 6, "enter loadFromFile()");
        Object[] contents = null;
        try {
            contents = loadObjects();
        } catch (Exception e) {
            throw new MasterPasswordException (e);
        }

        // Here we deserialize the password contents to recover the 
        // MasterPassword.
        // Now rebuild the individual arrays:
        byte[]  indices = (byte[])contents[0];
        byte[]  byValue = Bytes.indicesToValues(indices);
        int encPwIdx    = byValue[0]+1;
        byte[][] encPw  = (byte[][])contents[encPwIdx];
        int saltAlgsIdx = byValue[1]+1;
        int[][] saltAlgs= (int[][])contents[saltAlgsIdx];
        int obscSaltIdx = byValue[2]+1;
        byte[]  obscSalt= (byte[])contents[obscSaltIdx];
        int pwdAlgsIdx  = byValue[3]+1;
        int[][] pwdAlgs = (int[][])contents[pwdAlgsIdx];
        int obscPwdIdx  = byValue[4]+1;
        byte[] obscPwd  = (byte[])contents[obscPwdIdx];

        _salt = unobscure(obscSalt,saltAlgs);
        // re-prime the encryptor
        _encryptor.setSalt(_salt);
        byte[] pwd = unobscure(obscPwd, pwdAlgs);
        
        try {
            _password = new WmSecureString(pwd, "UTF8");
        } catch (UnsupportedEncodingException uee) {
            
        }
        decryptPasswords(encPw, _encryptor, _password);
    } // end method loadFromFile()


    /**
     * The actual routine called by store() and any other routine
     * that requires changing the persistent storage that contains
     * the entrust-encrypted password.
     * This routine encrypts the data to save and writes it to a 
     * serialized data structure in the filesystem.
     * 
     * @throws MasterPasswordException
     */
    protected void saveToFile() throws MasterPasswordException {
        // First, encrypt the data entry:
        byte[][] encPw = encryptPasswords( _encryptor, getPassword() );

        // To reduce odds of discovering important data, we do not
        // simply write the cleartext objects out to disk.
        // This block obscures the array of objects that are read in in loadObjects().
        // The indices array is obscured via obscure().
        // The salt and the encrypted/encoded password itself are obscured via the
        // algorithms.

        /* The array here contains pointers to other arrays:
         * index 0: encrypted master password
         * index 1: the algorithms to salt
         * index 2: the obscured salt
         * index 3: the algorithms to password
         * index 4: the obscured password
         */
        byte[] indices = { (byte)0,(byte)1,(byte)2,(byte)3,(byte)4 };
        indices = obscure( indices, createAlgorithms(1000) );

        int[][]   saltAlgs = createAlgorithms( _salt.length );
        byte[]    obscSalt = obscure( _salt, saltAlgs );
        byte[] pwdInBytes = null;
        
        try {
             pwdInBytes = getPassword().toByteArray("UTF8");
        } catch (UnsupportedEncodingException uee) {
            
        }
        int[][]   pwdAlgs  = createAlgorithms( pwdInBytes.length );
        byte[]    obscPwd  = obscure( pwdInBytes, pwdAlgs );

        /* Here is an array of arrays:  
         */
        Object[] contents = {encPw, // encrypted master password
                             saltAlgs,  // the algorithms to salt
                             obscSalt,  // the obscured salt
                             pwdAlgs,   // the algorithms to password
                             obscPwd    // the obscured password.
                             };
        
        // second array needed to create list of obscured objects to store.
        Object[] objectsToSave = new Object[indices.length+1];
        // put the array list of obscured objects to store into objectsToSave.
        objectsToSave[0] = indices;
        for (int i=0;i<indices.length;i++) {
            objectsToSave[i+1] = contents[indices[i]];
        }

        try {
            saveObjects(objectsToSave);
        } catch (Exception e) {
            throw new MasterPasswordException (e);
        }
    } // end method saveToFile()
    

    /**
     * Returns the repeating key used to encrypt the master password.
     * If none has been loaded yet, one is created from 32 random bytes.
     * 
     * @return the key
     */
    protected WmSecureString getPassword() {
        // Construct our repeating key for the encryption.
        if (_password == null) {
            SecureRandom random = new SecureRandom();
            byte[] bytes = new byte[32];
            
            random.nextBytes(bytes);
            try {
                _password = new WmSecureString(bytes, "UTF8");
            } catch (UnsupportedEncodingException uee) {
                
            }
        }
        return _password;
    } // end method getPassword


    /**
     * Method that creates the algorithm array used to obscure an object.
     * 
     * @param maxSize size of the object to obscure.
     * @return the algorithms
     * 
     */
    protected int[][] createAlgorithms( int maxSize ) {
        return Bytes.createAlgorithms(maxSize, 10000);
    }
    

    /**
     * Method to obscure a set of bytes.
     * 
     * @param s        set of bytes to obscure.
     * @param algorithms rules to apply to the set of bytes to obscure.
     * @return          the obscured set of bytes.
     */
    protected byte[] obscure(byte[] s, int[][] algorithms) {
        return Bytes.applyAlgorithms( s, algorithms, false );
      }


    /**
     * Method to unobscure a set of bytes.
     * 
     * inverse of obscure()
     * 
     * @param s        set of bytes to unobscure.
     * @param algorithms rules to apply to the set of bytes to unobscure.
     * @return          the unobscured set of bytes.
     */
    protected byte[] unobscure(byte[] s, int[][] algorithms) {
        return Bytes.applyAlgorithms( s, algorithms, true );
    } // end method unobscure()
    
} // end class EntrustMasterPassword
