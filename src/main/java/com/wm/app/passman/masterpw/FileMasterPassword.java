package com.wm.app.passman.masterpw;

import com.wm.app.passman.util.FileName;
import com.wm.passman.masterpw.MasterPasswordException;
import com.wm.util.io.Files;
import com.wm.util.security.WmSecureString;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;

public abstract class FileMasterPassword extends BaseMasterPassword {
    // Default file name, used if file name is not set via setFileName
    private static final String DEFAULT_MPW_FILE = "mpw.dat";

    // Suffix used for creating backup file name
    private static final String BACKUP_FILE_SUFFIX = ".bak";

    // Suffix used for creating bad file name in reset
    private static final String BAD_FILE_SUFFIX = ".bad";
    private String _fileName = DEFAULT_MPW_FILE;


    /**
     * Gets the file name.
     *
     * @return the name of the file to store master password.
     */
    public String getFileName() {
        return _fileName;
    }


    /**
     * Sets the file name.
     *
     * @param inFileName - the name of the file in which to store master 
     * password.
     */
    public void setFileName(String inFileName) {

        _logger.log(
            MAJOR_MSG_CODE,
            8,
            6,
            new StringBuffer()
                .append("set file name(")
                .append(inFileName)
                .append(")")
                .toString(),
            new String[]{inFileName});

        if (inFileName != null && inFileName.length() > 0) {
            _fileName = FileName.normalize(inFileName);
        }
    }


    /**
     * Gets the current master password.
     *
     * @return the current master password.
     */
    public WmSecureString retrieve() throws MasterPasswordException {

        _logger.log(MAJOR_MSG_CODE, 9, 6, "retrieve master");

        if (_mpw == null) {
            try {
                //this reads mpw into memory
                loadFromFile();
            } catch (MasterPasswordException mpe) {
                retryLoadFromFile(mpe);
            }
        }

        // Return a copy of master password
        return new WmSecureString (_mpw);

    } // end method retrieve()


    /**
     * Sets the new master password.
     *
     * @param inPw - new master password.
     */
    public void store(WmSecureString inPw)  throws MasterPasswordException {

        _logger.log(MAJOR_MSG_CODE, 13, 6, "store master");

        validateNewMaster(inPw);
        
        // We save off the old master password, in case the 
        // user wants to roll back the change.
        if (_mpw!=null) {
            saveOldMaster (_mpw);
        }

        // Remember current master password
        _mpw = new WmSecureString (inPw);

        // Save the master password to disk.
        saveToFile();
    } // end method store()


    /**
     * Resets master password to default.
     */
    public void reset() throws MasterPasswordException {
    
        super.reset();
        
        // Move the current file out of the way via a rename.
        String nowString = String.valueOf ( new Date().getTime() );
        String badFileName = new StringBuffer ()
                .append (_fileName)
                .append (BAD_FILE_SUFFIX)
                .append (".") 
                .append (nowString)
                .toString();
        renameCurrentFile( badFileName );
                
        _mpw = null;
        
        // now retrieve() will load the password from file again,
        // falling back to retryLoadFromFile() if that fails.
        retrieve();
    }


    /**
     * Loads persistent state. State is an array of Objects, and
     * this convenience method is provided to avoid unnecessary 
     * code duplication. It reads the main file and falls back to
     * the backup file.
     * 
     * @throws MasterPasswordException
     */
    protected Object[] loadObjects()throws MasterPasswordException {
        Object[] returnArray = null;

        String targetName = _fileName;
        try {
            returnArray = loadObjects(targetName);
        } catch (MasterPasswordException mpe) {
            // we have to expect that the current file will not always be there
            _logger.logWarning(
                new StringBuffer()
                    .append("loadObjects(")
                    .append(targetName)
                    .append(")")
                    .toString(),
                mpe,
                new StringBuffer()
                    .append("can't loadObjects from ")
                    .append(targetName)
                    .toString());
            returnArray = null;
        }

        targetName = new StringBuffer()
            .append(_fileName)
            .append(BACKUP_FILE_SUFFIX)
            .toString();
        if (returnArray == null) {
            try {
                returnArray = loadObjects(targetName);
            } catch (MasterPasswordException mpe) {
                // this method builds on loadObject(file),
                // so if we can't find the master password now,
                // this is it ...
                _logger.logWarning(
                    new StringBuffer()
                        .append("loadObjects(")
                        .append(targetName)
                        .append(")")
                        .toString(),
                    mpe,
                    new StringBuffer()
                        .append("can't loadObjects from ")
                        .append(targetName)
                        .toString());
                throw mpe;
            }
        }

        return returnArray;
    } // end method loadObjects()
    
     
    /**
     * Loads persistent state. State is an Array of Objects.
     * @param inFileName name of the file to be read
     * @return the Objects that comprise the encrypted master password
     * @throws MasterPasswordException
     */
    protected Object[] loadObjects(String inFileName)
        throws MasterPasswordException {

        _logger.log(
            MAJOR_MSG_CODE,
            11,
            6,
            new StringBuffer()
                .append("enter loadObjects, file: ")
                .append(inFileName)
                .toString(),
            new String[]{inFileName} );


        File mpwFile = new File(inFileName);
        // handle the missing and empty file cases in one if:
        if (  ( !mpwFile.exists() ) || (mpwFile.length() == 0)  ) {
            throw new MasterPasswordException(
                "BAP.0104.00007",
                EXCP_MSG_BUNDLE,
                new String[]{inFileName},
                new StringBuffer()
                    .append("null/empty file: ")
                    .append( inFileName)
                    .toString());
        }

        FileInputStream  fis = null;
        ObjectInputStream ois = null;
        ArrayList returnList = new ArrayList();

        try {
            fis = new FileInputStream(mpwFile);
            ois = new ObjectInputStream(fis);

            while( true ) { // want EOFException
                Object nextObj = ois.readObject();
                returnList.add(nextObj);
            } // end while
        } catch (EOFException ee) {
            // collecting the objects - we want this
        } catch (Exception e) {
            throw new MasterPasswordException(e);
        } finally {
            try {
                if (ois != null) {
                    ois.close();
                }
                if (fis != null) {
                    fis.close();
                } // end if
            } catch (Exception e2) {
                _logger.logWarning(
                    "ois/fis.close()",
                    e2,
                    "can't close input stream");
            } // end catch
        } // end finally

        return returnList.toArray(new Object[0] );
    } // end method loadObjects()
    
    
    /**
     * Save persistent state. State is an array of Objects.
     * 
     * @throws MasterPasswordException
     */
    protected void saveObjects(Object[] inArray)
        throws MasterPasswordException  {
        
        // The save policy is:
        // back up the current file to <file>.bak
        // then write the new contents to <file>
        // and finally delete <file>.bak
        File passFile = new File (_fileName);
        saveBackup(passFile);
                
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        try {
            fos = new FileOutputStream(passFile);
            oos = new ObjectOutputStream(fos);
        
            // Save our data, in array order
            for ( int ndx = 0; ndx < inArray.length; ndx++)  {
                oos.writeObject( inArray[ndx] );
            }
        } catch (Exception e) {
            throw new MasterPasswordException(e);
        } finally {
            try {
                if (oos != null  ) {
                    oos.close();
                }

                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                _logger.logWarning(
                    "oos/fos.close()",
                    e,
                    "can't close output stream");
            }
        }

        removeBackup( _fileName );
    } // end method saveObjects()
    

    /**
     * If the initial load from file fails, this routine is called to look
     * for other ways to load the password data. The base class implementation
     * always re-throws the exception (i.e., it assumes there is no recovery).
     * Subclasses should override to implement policy for recovering in given
     * scenarios.
     * 
     * @param inExcept the exception thrown by the initial load
     * @throws MasterPasswordException 
     */
    protected void retryLoadFromFile(MasterPasswordException inExcept) 
            throws MasterPasswordException {
        throw inExcept;
    }
    
    
    /**
     * Loads master password and relevant state from file.
     * 
     * @throws MasterPasswordException
     */
    protected abstract void loadFromFile() throws MasterPasswordException;
    

    /**
     * Saves master password and any relevant state to file.
     * 
     * @throws MasterPasswordException
     */
    protected abstract void saveToFile() throws MasterPasswordException;

    
    /**
     * Saves a backup of the existing file.
     */
    private void saveBackup(File inFile)
        throws MasterPasswordException {

        try {
            Files.backup(inFile);
        } catch ( IOException ioe) {
            throw new MasterPasswordException(ioe);
        } // end catch

    } // end method saveBackup()

    
    /**
     * In the case of a reset, we need to get the current file out of the way.
     * @param inFileName The new file name for the existing master password
     */
    private void renameCurrentFile (String inFileName) {
        if (inFileName != null) {
            File srcFile  = new File ( _fileName);
            File destFile = new File (inFileName);
            if ( (srcFile.exists()) && (!srcFile.equals(destFile)) ) {
                srcFile.renameTo(destFile);
            } // end if
        } // end if
    }


    /**
     * Since we saved a backup before saving main file,
     * and succeeded in saving main file, delete backup.
     */
    private void removeBackup(String inFileName) 
            throws MasterPasswordException 
    {
        String bakFileName = new StringBuffer ()
                .append (inFileName)
                .append (BACKUP_FILE_SUFFIX)
                .toString();
        File bakFile = new File(bakFileName);
        bakFile.delete();
    }
    
} // end class FileMasterPassword
