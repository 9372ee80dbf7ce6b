/*
 * Implements both the password-manager and password-administrator interfaces over a data store, a
 * master-password callback and a logger. Each stored password is encrypted with the master
 * password by an encryptor picked from a code-keyed map, then wrapped together with that code.
 * Handles that start with a reserved prefix hold the master password's last-changed date, its
 * expiry interval and a sanity record; these are hidden from the public listing. A sanity flag
 * shared by most methods blocks stores, retrievals and master changes once the sanity record fails
 * to decrypt to its known text. Only resetAllPasswords sets the flag back to true after
 * construction. Multi-step writes run inside data-store transactions that are rolled back and
 * rethrown on any failure.
 */
package com.wm.app.passman;

import com.wm.app.passman.encryption.EncryptorImpl;
import com.wm.app.passman.util.ExpirationInterval;
import com.wm.passman.PasswordAdministrator;
import com.wm.passman.PasswordManager;
import com.wm.passman.PasswordManagerException;
import com.wm.passman.PasswordSanityException;
import com.wm.passman.PasswordWrapper;
import com.wm.passman.datastore.DataStorageException;
import com.wm.passman.datastore.DataStore;
import com.wm.passman.encryption.EncryptionException;
import com.wm.passman.encryption.Encryptor;
import com.wm.passman.masterpw.MasterPassword;
import com.wm.passman.masterpw.MasterPasswordException;
import com.wm.passman.util.Logger;
import com.wm.util.security.WmSecureString;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 *  PassMan is the underlying implementation for password management.
 **/

public class PassMan implements PasswordManager, PasswordAdministrator {


  //--------------------  guts  --------------------

  //  for PasswordManagerException
  public static final String EXCP_MSG_BUNDLE = "com.wm.app.passman.resources.PassManExceptionBundle";
  /**
   * Bundle name passed to every logger call, while EXCP_MSG_BUNDLE goes to the thrown exceptions.
   */
  public static final String MSG_BUNDLE = "com.wm.app.passman.resources.PassManMsgBundle";
  /**
   * Prefix for every message id built here, for example PROD_ID_CODE + ".0100.00002" for a null
   * argument.
   */
  public static final String PROD_ID_CODE = "BAP";
  /**
   * Major code passed unchanged to every log call; each call then adds its own minor number and a
   * level.
   */
  public static final int MAJOR_MSG_CODE = 0;
  /**
   * The same date and time styles both format and parse the stored last-changed date, so changing
   * either makes earlier stored dates unparsable, and initMasterLastChangedDate then falls back to
   * the current time.
   */
  public static final int EXPIRE_DATE_STYLE = DateFormat.SHORT;
  public static final int EXPIRE_TIME_STYLE = DateFormat.LONG;
  /**
   * Matched with startsWith, so any handle beginning with this text counts as internal, even one
   * such as "wm.passman.coreX".
   */
  private static final String INTERNAL_HANDLE_PREFIX = "wm.passman.core";
  public static final String SANITY_CHECK_HANDLE = INTERNAL_HANDLE_PREFIX + ".sanityCheck";
  /**
   * Known plaintext stored under SANITY_CHECK_HANDLE; sanityCheck compares the decrypted value
   * with it.
   */
  public static final String SANITY_CHECK_PW = "secuwityIsVewyVewyImpowtant";
  /**
   * These two internal handles hold, as text encrypted with the no-op encryptor, the expiry
   * interval in days and the formatted last-changed date.
   */
  private static final String HANDLE_EXPIRE_INTERVAL = INTERNAL_HANDLE_PREFIX + ".expireInterval";
  private static final String HANDLE_EXPIRE_LCD      = INTERNAL_HANDLE_PREFIX + ".expireLastChangedDate";
  /**
   * Days used when the stored interval is missing or not a valid integer.
   */
  private static final int DEFAULT_EXPIRATION_INTERVAL = 90;
  
  //  list of encryptors to be used
  private Map _encryptors;
  //  the password data store
  private DataStore _ds;
  //  the master password callback object
  private MasterPassword _mpw;
  //  the date the master password was last changed
  private Date _masterLastChanged;
  /**
   * Expiry interval in days, kept in memory and mirrored under HANDLE_EXPIRE_INTERVAL.
   */
  private int  _masterExpireInterval;
  //  the user specified default encryptor code
  private String _defaultEncCode;
  //  OUR no-op encryptor
  private String _noopEncCode;
  /**
   * Code of the encryptor used for the sanity record; it is set only through setSanityEncryptor.
   */
  private String _sanityEncCode;
  //  our sanity flag indicates we haven't encountered a fatal, internal error and can't
  //  trust our master password
  private boolean _sanityFlag;
  //  user defined logger
  private Logger _logger;

  //--------------------  ctor  --------------------


  /**
   *  Creates a new PassMan object, utilizing the given datastore, master
   *  password callback object and logger.
   *  @param inDs the password data store representation
   *  @param inMpw the master password callback object
   *  @param inLogger the logger with which to log messages
   *  @throws DataStorageException if any problems occur with accessing the underlying datastore
   *          during initialization
   *  @throws MasterPasswordException if any problems occur with the master password during construction
   *  @throws PasswordManagerException if any parameters are null
   **/
  PassMan(DataStore inDs, MasterPassword inMpw, Logger inLogger) throws DataStorageException, MasterPasswordException,
                                                                        PasswordManagerException {
    // The constructor's order matters: the logger and the sanity flag must be set before
    // initializeEncryptors and the init methods run, because addEncryptor logs and
    // retrievePassword calls checkOurSanity.
    String[] handles;

    //  BAP.0100.00002
    //  ...when a null parameter was passed
    if (inDs == null) {
      throw new PasswordManagerException(PROD_ID_CODE + ".0100.00002",
                                         EXCP_MSG_BUNDLE, new String[] { "data store" }, "Can't use null ds");
    }
    // The store is assigned before mpw is checked, so a null mpw throws with _ds already set on
    // the half-built object.
    _ds = inDs;
    //  BAP.0100.00002
    //  ...when a null parameter was passed
    if (inMpw == null) {
      throw new PasswordManagerException(PROD_ID_CODE + ".0100.00002",
                                         EXCP_MSG_BUNDLE, new String[] { "master password" }, "Can't use null mpw");
    }
    _mpw = inMpw;
    //
    //  if we have an empty data store, we need to reset the master
    //
    handles = _ds.listHandles();
    // A store with no handles at all, whether the list is null or empty, means a fresh install, so
    // the master password is reset before first use.
    if ((handles == null) || (handles.length == 0)) {
      // The result of retrieve is discarded; the call only lets a MasterPasswordException escape
      // from the constructor if no usable master exists.
      _mpw.reset();
    }
    //  get master and see if we throw
    _mpw.retrieve();
    //  BAP.0100.00002
    //  ...when a null parameter was passed
    if (inLogger == null) {
      throw new PasswordManagerException(PROD_ID_CODE + ".0100.00002",
                                         EXCP_MSG_BUNDLE, new String[] { "logger" }, "Can't use null logger");
    }
    _logger = inLogger;    
    // The flag must be true here because initMasterExpireInterval calls retrievePassword, which
    // throws PasswordSanityException while the flag is false.
    _sanityFlag = true;
    //  setup our encryptors
    initializeEncryptors();
    //  restore stored master expire date
    initMasterLastChangedDate();
    //  restore stored master expire interval
    initMasterExpireInterval();
  }


  //--------------------  adminHandlePrefix  --------------------

  public String adminHandlePrefix() {
    // All handles starting with this string are excluded from listHandles and included in
    // listInternalHandles.
    return INTERNAL_HANDLE_PREFIX;
  }


  //--------------------  addEncryptor  --------------------


  public synchronized void addEncryptor(Encryptor inEnc) throws PasswordManagerException {

    // Throws for null; an encryptor whose code is already registered replaces the earlier entry,
    // since put overwrites by key.
    if (inEnc == null) {
      //  BAP.0100.00002
      //  ...when a null parameter was passed
      throw new PasswordManagerException(PROD_ID_CODE + "." + "0100" + ".00002", EXCP_MSG_BUNDLE, 
                                         new String[] { "encryptor" }, "Can't use null encryptor");
    }
    // The map is created in initializeEncryptors during construction, so a call is dropped without
    // notice only if that has not happened yet.
    if (_encryptors != null) {
      _logger.log(MSG_BUNDLE, PROD_ID_CODE, MAJOR_MSG_CODE, 1, 8, "add enc(" + inEnc + ")", new Object[] { inEnc });
      _encryptors.put(inEnc.getCode(), inEnc);
    }

  }


  //--------------------  removeEncryptor  --------------------


  public synchronized void removeEncryptor(String inCode) {

    // An unknown code is ignored without an error. Removing the code that _defaultEncCode or
    // _sanityEncCode still names makes later encrypt calls with that code throw
    // EncryptionException.
    if ((_encryptors != null) && _encryptors.containsKey(inCode)) {
      _logger.log(MSG_BUNDLE, PROD_ID_CODE, MAJOR_MSG_CODE, 2, 8, "remove encryptor(" + inCode + ")",
                  new String[] { inCode });
      _encryptors.remove(inCode);
    }

  }


  //--------------------  removeEncryptor  --------------------

  public void removeEncryptor(Encryptor inEnc) throws PasswordManagerException {

    if (inEnc == null) {
      //  BAP.0100.00002
      //  ...when a null parameter was passed
      throw new PasswordManagerException(PROD_ID_CODE + "." + "0100" + ".00002", EXCP_MSG_BUNDLE, 
                                          new String[] { "encryptor" }, "Can't remove null encryptor");
    }
    // Removal goes by code, so any encryptor registered under the same code is removed, not only
    // this instance.
    removeEncryptor(inEnc.getCode());

  }


  //--------------------  setDefaultEncryptor  --------------------


  public synchronized void setDefaultEncryptor(Encryptor inEnc) throws PasswordManagerException {

    if (inEnc == null) {
      //  BAP.0100.00002
      //  ...when a null parameter was passed
      throw new PasswordManagerException(PROD_ID_CODE + "." + "0100" + ".00002", EXCP_MSG_BUNDLE, 
                                         new String[] { "default encryptor" }, "Can't use null default encryptor");
    }
    // The default code is recorded even when an encryptor with that code is already in the map; in
    // that case the registered instance, not inEnc, does the encrypting.
    _defaultEncCode = inEnc.getCode();
    //  add to list if not there
    if ((_encryptors == null) || !_encryptors.containsKey(_defaultEncCode)) {
      addEncryptor(inEnc);
    }

  }


  //--------------------  setSanityEncryptor  --------------------


  public synchronized void setSanityEncryptor(Encryptor inEnc) throws PasswordManagerException {

    if (inEnc == null) {
      //  BAP.0100.00002
      //  ...when a null parameter was passed
      throw new PasswordManagerException(PROD_ID_CODE + "." + "0100" + ".00002", EXCP_MSG_BUNDLE, 
                                         new String[] { "sanity encryptor" }, "Can't use null sanity encryptor");
    }
    // The same rule as for the default applies: an existing encryptor with this code is kept
    // rather than replaced.
    _sanityEncCode = inEnc.getCode();
    //  add to list if not there
    if ((_encryptors == null) || !_encryptors.containsKey(_sanityEncCode)) {
      addEncryptor(inEnc);
    }

  }


  //--------------------  listEncryptors  --------------------


  public synchronized String[] listEncryptors() {

    // Returns each registered code in HashMap order plus a final "default: <code>" entry; with
    // codes A and B and default A the result is A, B, "default: A" in some order for the first
    // two.
    ArrayList codeList = new ArrayList();
    String[] returnCodes;

    if (_encryptors != null) {
      Iterator it = _encryptors.keySet().iterator();
      while (it.hasNext()) {
        codeList.add(it.next());
      }
    }
    codeList.add("default: " + _defaultEncCode);
    returnCodes = (String[]) codeList.toArray(new String[0]);
    return returnCodes;

  }


  //--------------------  storePassword  --------------------


  public boolean storePassword(String inHandle, WmSecureString inPw) throws PasswordManagerException {

    // A null code makes the three-argument form fall back to the default encryptor code.
    return storePassword(inHandle, inPw, null);

  }


  //--------------------  storePassword  --------------------


  public synchronized boolean storePassword(String inHandle, WmSecureString inPw, String inCode) 
                                            throws PasswordManagerException {

    String useThisCode;
    boolean rc;

    // The sanity check runs before argument validation, so a null handle on an insane manager
    // reports the sanity error, not the null one.
    checkOurSanity("00008");
    //  figure out what to use for encryption code
    useThisCode = _defaultEncCode;
    // Both null and an empty code select the default; any other code must already be registered,
    // or encrypt throws inside the transaction.
    if ((inCode != null) && (inCode.length() > 0)) {
      useThisCode = inCode;
    }
    //  are we cool to use this handle?
    if ((inHandle == null) || (inHandle.trim().length() == 0)) {
      //  BAP.0100.00002
      //  ...when a null parameter was passed
      throw new PasswordManagerException(PROD_ID_CODE + "." + "0100" + ".00002", EXCP_MSG_BUNDLE, 
                                         new String[] { "handle" }, "Can't use null handle");
    }
    // Handles are rejected when null or all whitespace, while an empty password value is allowed
    // and is stored as a zero-length array by encrypt.
    if (inPw == null) {
      //  BAP.0100.00002
      //  ...when a null parameter was passed
      throw new PasswordManagerException(PROD_ID_CODE + "." + "0100" + ".00002", EXCP_MSG_BUNDLE, 
                                         new String[] { "secure string" }, "Can't use null secure string");
    }
    // Only the handle is logged, never the password.
    _logger.log(MSG_BUNDLE, PROD_ID_CODE, MAJOR_MSG_CODE, 3, 8, "store handle(" + inHandle + ")",
                new String[] { inHandle });
    //  start 'transaction' in ds
    _ds.beginTransaction();
    // The begin must come before the try so a failed begin does not trigger a rollback; inside,
    // PasswordManagerExceptions are rethrown as they are and any other Throwable is wrapped after
    // rollback.
    try {
      //  with all systems checked out, store the password
      rc = nonSyncStorePassword(inHandle, inPw, useThisCode);
      //  commit transaction
      _ds.commitTransaction();
    } catch (PasswordManagerException pme) {
      _ds.rollbackTransaction();
      throw pme;
    } catch (Throwable t) {
      _ds.rollbackTransaction();
      throw new PasswordManagerException(t);
    }
    return rc;

  }


  //--------------------  checkOurSanity  --------------------


  private void checkOurSanity(String inMsgId) throws PasswordSanityException {

    // Builds an id such as PROD_ID_CODE + ".0100.00008" from the caller's suffix, so each public
    // operation reports its own sanity failure.
    if (!_sanityFlag) {
      throw new PasswordSanityException(PROD_ID_CODE + "." + "0100" + "." + inMsgId, EXCP_MSG_BUNDLE, 
                                        new String[] { }, "Can't " + inMsgId + " while insane");
    }

  }


  //--------------------  nonSyncStorePassword  --------------------


  private boolean nonSyncStorePassword(String inHandle, WmSecureString inPw, String inCode) 
                                       throws PasswordManagerException {

    PasswordWrapper epw;
    WmSecureString mpwBuff;

    //  get master
    mpwBuff = _mpw.retrieve();
    // The master is fetched on every store rather than cached, so a master changed through the
    // callback takes effect right away.
    epw = encrypt(inPw, mpwBuff, inCode);
    // This does no transaction handling and no sanity check of its own; callers either wrap it in
    // a transaction or, during init, accept a direct write.
    _ds.store(inHandle, epw);
    return true;

  }


  //--------------------  retrievePassword  --------------------


  public synchronized WmSecureString retrievePassword(String inHandle) throws PasswordManagerException {

    WmSecureString returnBuff = null, mpwBuff;
    PasswordWrapper epw;

    // Returns null when the handle is absent, while a stored zero-length value decrypts to an
    // empty string; callers use this difference to tell "missing" from "empty".
    checkOurSanity("00009");
    _logger.log(MSG_BUNDLE, PROD_ID_CODE, MAJOR_MSG_CODE, 4, 8,
                "retrieve password for handle(" + inHandle + ")", new String[] { inHandle });
    // The cast assumes every value in the store is a PasswordWrapper, as every store path here
    // writes one.
    epw = (PasswordWrapper) _ds.retrieve(inHandle);
    if (epw != null) {
      //  get master
      mpwBuff = _mpw.retrieve();
      returnBuff = decrypt(epw, mpwBuff);
    }
    return returnBuff;

  }


  //--------------------  retrieveEncryptionCode  --------------------


  public synchronized String retrieveEncryptionCode(String inHandle) throws PasswordManagerException {

    String returnBuff = null;
    PasswordWrapper epw;

    // There is no sanity check here, so the stored code can still be read while the manager is
    // insane; resetAllPasswords relies on this.
    _logger.log(MSG_BUNDLE, PROD_ID_CODE, MAJOR_MSG_CODE, 15, 8,
                "retrieve enc code for handle(" + inHandle + ")", new String[] { inHandle });
    epw = (PasswordWrapper) _ds.retrieve(inHandle);
    if (epw != null) {
      returnBuff = epw.getEncryptionCode(); 
    }
    return returnBuff;

  }


  //--------------------  removePassword  --------------------


  public synchronized boolean removePassword(String inHandle) throws PasswordManagerException {

    // The result is true only when the store's remove returned a non-null previous value, so
    // removing an unknown handle returns false but still commits.
    boolean rc = false;

    _logger.log(MSG_BUNDLE, PROD_ID_CODE, MAJOR_MSG_CODE, 5, 8,
                "remove handle(" + inHandle + ")", new String[] { inHandle });
    // The removal is logged before the sanity check, so even refused removals show up in the log.
    checkOurSanity("00011");
    //  start 'transaction' in ds
    _ds.beginTransaction();
    try {
      rc = nonSyncRemovePassword(inHandle);
      _ds.commitTransaction();
    } catch (PasswordManagerException pme) {
      _ds.rollbackTransaction();
      throw pme;
    } catch (Throwable t) {
      _ds.rollbackTransaction();
      throw new PasswordManagerException(t);
    }
    return rc;

  }


  //--------------------  nonSyncRemovePassword  --------------------


  private boolean nonSyncRemovePassword(String inHandle) throws PasswordManagerException {

    boolean rc = false;

    // The removed object is not decrypted or checked; any non-null previous value counts as
    // success.
    if (_ds.remove(inHandle) != null) {
      rc = true;
    }
    return rc;

  }

  
  //--------------------  handleInUse  --------------------


  public synchronized boolean handleInUse(String inHandle) {

    // Internal handles count as in use too, because no prefix filtering is done here.
    boolean rc = false;
    Object epw = null;

    _logger.log(MSG_BUNDLE, PROD_ID_CODE, MAJOR_MSG_CODE, 6, 8,
                "enter handleInUse(" + inHandle + ")", new String[] { inHandle });
    // A storage failure is logged and treated as "not in use" instead of being thrown.
    try {
      epw = _ds.retrieve(inHandle);
    } catch (DataStorageException dse) {
      _logger.log(MSG_BUNDLE, PROD_ID_CODE, MAJOR_MSG_CODE, 14, 2, "can not retrieve password data store");
      epw = null;
    }
    //  we're not in use if retrieve returns null
    rc = (epw != null);
    return rc;

  }


  //--------------------  getEncryptor  --------------------


  Encryptor getEncryptor(String inCode) {

    Encryptor returnEnc = null;

    // Returns null for an unknown or null code; encrypt and decrypt turn that null into an
    // EncryptionException.
    if ((_encryptors != null) && _encryptors.containsKey(inCode)) {
      returnEnc = (Encryptor) _encryptors.get(inCode);
    }
    return returnEnc;

  }


  //--------------------  listHandles  --------------------


  public synchronized String[] listHandles() throws PasswordManagerException {

    // A null prefix means no prefix filter, so every non-internal handle is returned.
    return listHandles(null);

  }


  //--------------------  listHandles  --------------------


  public synchronized String[] listHandles(String inPrefix) throws PasswordManagerException {

    String[] handles, publicHandles;
    ArrayList al;
    int ndx;

    _logger.log(MSG_BUNDLE, PROD_ID_CODE, MAJOR_MSG_CODE, 7, 8,
                "enter listHandles(" + inPrefix + ")", new String[] { inPrefix });
    // The handle array is assumed non-null here; only the constructor checks it for null.
    handles = _ds.listHandles();
    al = new ArrayList();
    //  we filter out internal handles
    for (ndx = 0; ndx < handles.length; ndx++) {
      // internalHandle returns true for null, so null entries never reach the public list or the
      // startsWith call below.
      if (!internalHandle(handles[ndx])) {
        // For example, with stored handles wm.passman.core.sanityCheck, db.a, db.b and ftp.x and
        // the prefix "db.", the result is db.a and db.b.
        if ((inPrefix == null) || handles[ndx].startsWith(inPrefix)) {
          al.add(handles[ndx]);
        }
      }
    }
    publicHandles = (String[]) al.toArray(new String[0]);
    return publicHandles;

  }


  //--------------------  listInternalHandles  --------------------


  public synchronized String[] listInternalHandles() throws PasswordManagerException {

    String[] handles, nonPublicHandles;
    ArrayList al;
    int ndx;

    _logger.log(MSG_BUNDLE, PROD_ID_CODE, MAJOR_MSG_CODE, 23, 8, "enter listInternalHandles()");
    handles = _ds.listHandles();
    al = new ArrayList();
    //  we throw out non-internal handles
    for (ndx = 0; ndx < handles.length; ndx++) {
      // This is the opposite of listHandles' filter, with no prefix option; a null entry counts as
      // internal and is included.
      if (internalHandle(handles[ndx])) {
        al.add(handles[ndx]);
      }
    }
    nonPublicHandles = (String[]) al.toArray(new String[0]);
    return nonPublicHandles;

  }


  //--------------------  internalHandle  --------------------


  private boolean internalHandle(String inHandle) {

    // The default of true makes a null handle count as internal.
    boolean returnBool = true;

    if (inHandle != null) {
      returnBool = inHandle.startsWith(INTERNAL_HANDLE_PREFIX);
    }
    return returnBool;

  }


  //--------------------  resetAllPasswords  --------------------


  public synchronized int resetAllPasswords() throws PasswordManagerException {

    String[] handles;
    String nextHandle, nextCode;
    int ndx;

    // This is the recovery path for an insane manager: none of the calls it makes check the sanity
    // flag, and it is the only place after construction that sets the flag back to true.
    _logger.log(MSG_BUNDLE, PROD_ID_CODE, MAJOR_MSG_CODE, 18, 8, "reset all passwords");
    //  get password list
    handles = listHandles();
    //  start 'transaction' in ds
    _ds.beginTransaction();
    try {
      // Only public handles are cleared, each keeping its encryption code; the internal date,
      // interval and sanity records are rewritten by the steps after the loop.
      for (ndx = 0; ndx < handles.length; ndx++) {
        nextHandle = handles[ndx];
        nextCode = retrieveEncryptionCode(nextHandle);
        //  don't care if fails sanity check on new data
        try {
          // An empty password is stored as a zero-length array, so afterwards every public handle
          // retrieves as an empty string.
          nonSyncStorePassword(nextHandle, new WmSecureString(""), nextCode);
        } catch (PasswordSanityException pse) {
          // no-op
        }
      }
      //  reset master password
      _mpw.reset();
      //  reset master password last-changed date
      _masterLastChanged = Calendar.getInstance().getTime();
      //  reset our sanity flag
      _sanityFlag = true;
      //  store last-changed date
      storeMasterLastChangedDate();
      //  restore the expiration interval, storing the default if none is valid
      initMasterExpireInterval();
      //  store our sanity check item
      storeSanityHandle();
      //  commit transaction
      _ds.commitTransaction();
    } catch (PasswordManagerException pme) {
      _ds.rollbackTransaction();
      throw pme;
    } catch (Throwable t) {
      _ds.rollbackTransaction();
      throw new PasswordManagerException(t);
    }
    // The count of public handles cleared, for example 5 when five non-internal handles existed;
    // it comes from the list taken before the transaction started.
    return handles.length;

  }


  //--------------------  verifyMasterPassword  --------------------


  public synchronized boolean verifyMasterPassword(WmSecureString inBuff) throws PasswordManagerException {

    WmSecureString mpwBuff = null;
    boolean rc;

    _logger.log(MSG_BUNDLE, PROD_ID_CODE, MAJOR_MSG_CODE, 8, 8, "enter verifyMasterPassword()");
    checkOurSanity("00012");
    // A failure to retrieve the master is logged and becomes a false result instead of an
    // exception.
    try {
      mpwBuff = _mpw.retrieve();
    } catch (MasterPasswordException mpe) {
      _logger.log(MSG_BUNDLE, PROD_ID_CODE, MAJOR_MSG_CODE, 13, 2, "can not retrieve master password");
      mpwBuff = null;
    }
    // A null input compares unequal under the null-safe short-circuit, unless
    // WmSecureString.equals treats null otherwise.
    rc = (mpwBuff != null) && mpwBuff.equals(inBuff);
    _logger.log(MSG_BUNDLE, PROD_ID_CODE, MAJOR_MSG_CODE, 9, 8,
                "verifyMasterPassword() returns " + String.valueOf(rc), new String[] { String.valueOf(rc) });
    return rc;

  }


  //--------------------  updateMasterPassword  --------------------


  public synchronized int updateMasterPassword(WmSecureString inOldMpw, WmSecureString inNewMpw) 
                                               throws PasswordManagerException {

    int conversionCount = 0;

    _logger.log(MSG_BUNDLE, PROD_ID_CODE, MAJOR_MSG_CODE, 10, 8,
                "enter updateMasterPassword()");
    checkOurSanity("00013");
    // Verification happens before the transaction starts, so a wrong old password throws the
    // ".00004" error without touching the store.
    if (!verifyMasterPassword(inOldMpw)) {
      //  BAP.0100.00004
      //  ... when a master password verification fails
      throw new PasswordManagerException(PROD_ID_CODE + "." + "0100" + ".00004", EXCP_MSG_BUNDLE, 
                                         new String[] { }, "master password verify fails");
    }
    //  start 'transaction' in ds
    _ds.beginTransaction();
    try {
      // The current master is fetched again rather than inOldMpw being reused; every handle,
      // internal ones included, is re-encrypted before the new master is stored.
      conversionCount = prepareForMasterUpdate(_mpw.retrieve(), inNewMpw);
      // Storing the master after the re-encryption keeps both inside the same transaction, so a
      // rollback leaves the old master matching the old ciphertexts.
      storeMasterPassword(inNewMpw);
      _ds.commitTransaction();
    } catch (PasswordManagerException pme) {
      _ds.rollbackTransaction();
      throw pme;
    } catch (Throwable t) {
      _ds.rollbackTransaction();
      throw new PasswordManagerException(t);
    }
    _logger.log(MSG_BUNDLE, PROD_ID_CODE, MAJOR_MSG_CODE, 11, 8,
                "leave updateMasterPassword(), returning " + String.valueOf(conversionCount),
                new String[] { String.valueOf(conversionCount) });
    return conversionCount;

  }


  //--------------------  sanityCheck  --------------------


  public synchronized boolean sanityCheck() {

    // Recomputes _sanityFlag: true only if the sanity record decrypts to SANITY_CHECK_PW, or if it
    // was missing and could be written now.
    String pw = null;

    try {
      // retrievePassword itself throws while the flag is false, so once insane this method keeps
      // returning false until resetAllPasswords runs.
      WmSecureString secPw = retrievePassword(SANITY_CHECK_HANDLE);
      if (secPw == null) {
        // The first check on a store without the record writes it with _sanityEncCode and counts
        // as a pass.
        storeSanityHandle();
        pw = SANITY_CHECK_PW;
      } else {
        pw = secPw.toString();
      }
    } catch (Exception e) {
      // Any exception, whether it comes from the sanity guard, from decryption or from storing,
      // makes pw null and so fails the check.
      _logger.log(EXCP_MSG_BUNDLE,PROD_ID_CODE,MAJOR_MSG_CODE, 7, 1, "sanity check fails", new String[] { e.getMessage() });
      pw = null;
    }
    //  if we have any errors, we're insane, else if we have proper text, we're cool
    _sanityFlag = (pw == null) ? false : SANITY_CHECK_PW.equals(pw);
    return _sanityFlag;

  }


  //--------------------  getSanityFlag  --------------------


  public boolean getSanityFlag() {

    return _sanityFlag;

  }


  //--------------------  getExpirationInterval  --------------------


  public synchronized int getMasterExpirationInterval() {

    // The value is in days, as read at construction or last set through
    // setMasterExpirationInterval.
    return _masterExpireInterval;

  }


  //--------------------  setExpirationInterval  --------------------


  public synchronized void setMasterExpirationInterval(int inDays) throws PasswordManagerException {

    _logger.log(MSG_BUNDLE, PROD_ID_CODE, MAJOR_MSG_CODE, 19, 8,
                "enter setMasterExpirationInterval()");
    checkOurSanity("00014");
    // The accepted range is 0 to 366 inclusive, so 366 is kept while 367 or -1 throw ".00005" with
    // the value as the message argument.
    if ((inDays < 0) || (inDays > 366)) {
      String dayStr = String.valueOf(inDays);
      //  BAP.0100.00005
      //  ...when invalid days are passed
      throw new PasswordManagerException(PROD_ID_CODE + "." + "0100" + ".00005", EXCP_MSG_BUNDLE, 
                                         new String[] { dayStr }, "invalid expire days: " + dayStr);
    }
    //  no ds transaction is used here
    _masterExpireInterval = inDays;
    // The write runs without a transaction; if it fails, the in-memory interval has already
    // changed while the store still holds the old value.
    storeMasterExpireInterval();

  }


  //--------------------  getMasterLastChangedDate  --------------------


  public synchronized Date getMasterLastChangedDate() {

    return _masterLastChanged;

  }


  //--------------------  getMasterExpirationDate  --------------------


  public synchronized Date getMasterExpirationDate() {


    // The date is derived only from the last-changed date and the interval; storage is not read.
    return ExpirationInterval.calculateExpirationDate(_masterLastChanged, _masterExpireInterval);

  }


  //--------------------  getMasterPasswordState  --------------------


  public synchronized int getMasterPasswordState() {

    //  0 = ok, 1 = expired, 2 = about to expire, 3 = sanity failure
    int returnState = 0;

    // The checks run in priority order: insanity (3) hides expiry, and expired (1) hides
    // about-to-expire (2); with none of these the state is 0.
    if (!_sanityFlag) {
      returnState = 3;
    } else if (masterExpired()) {
      returnState = 1;
    } else if (masterAboutToExpire()) {
      returnState = 2;
    }
    return returnState;

  }


  //--------------------  masterExpired  --------------------


  private boolean masterExpired() {

    // "now" is read fresh on each call, so the state can change between calls without any stored
    // value changing.
    ExpirationInterval epxInt = new ExpirationInterval(_masterLastChanged, _masterExpireInterval);
    Date now = Calendar.getInstance().getTime();

    return epxInt.isExpired(now);
  }


  //--------------------  daysToMasterExpiration  --------------------


  public synchronized int daysToMasterExpiration() {

    // The single-argument form lets a caller ask about any reference date, not only the current
    // one.
    return daysToMasterExpiration(Calendar.getInstance().getTime());

  }


  //--------------------  daysToMasterExpiration  --------------------


  public synchronized int daysToMasterExpiration(Date inDate) {

    _logger.log(MSG_BUNDLE, PROD_ID_CODE, MAJOR_MSG_CODE, 22, 8, 
                "enter daysToMasterExpiration()");
    ExpirationInterval epxInt = new ExpirationInterval(_masterLastChanged, _masterExpireInterval);

    return epxInt.daysTilExpiration(inDate);

  }


  //--------------------  masterAboutToExpire  --------------------


  private boolean masterAboutToExpire() {

    _logger.log(MSG_BUNDLE, PROD_ID_CODE, MAJOR_MSG_CODE, 21, 8, 
                "enter masterAboutToExpire()");
    // Like masterExpired, this rebuilds the interval from the current fields, so a new date or
    // interval applies at once.
    ExpirationInterval epxInt = new ExpirationInterval(_masterLastChanged, _masterExpireInterval);
    Date now = Calendar.getInstance().getTime();

    return epxInt.isAboutToExpire(now);

  }
    

  //--------------------  prepareForMasterUpdate  --------------------


  private int prepareForMasterUpdate(WmSecureString inOldMpw, WmSecureString inNewMpw) 
                                     throws PasswordManagerException {

    // Returns how many public handles were re-encrypted; internal ones are also re-encrypted but
    // not counted, so 4 public and 3 internal handles give 4.
    int ndx, returnCount = 0;
    String[] handles;
    String nextHandle;
    String cryptCode;
    PasswordWrapper nextPw = null;
    WmSecureString clearPw;
    PasswordWrapper newPw;

    //  validate new master expression
    try {
      // A new master rejected by the callback throws here, before any password has been rewritten.
      _mpw.validateNewMaster(inNewMpw);
    } catch (MasterPasswordException mpe) {
      throw mpe;
    }
    handles = _ds.listHandles();
    //  for each password, reencrypt with new master
    for (ndx = 0; ndx < handles.length; ndx++) { 
      nextHandle = handles[ndx];
      // Each value is read and rewritten one by one within the caller's transaction; a failure
      // partway is undone by that rollback.
      nextPw = (PasswordWrapper) _ds.retrieve(nextHandle);
      //  increment retrieve count just before we decrypt
      if (!internalHandle(nextHandle)) {
        returnCount++;
      }
      // decrypt returns an empty string for zero-length values, and encrypt turns that back into a
      // zero-length array, so cleared entries stay cleared.
      clearPw = decrypt(nextPw, inOldMpw);
      cryptCode = nextPw.getEncryptionCode();
      // Each entry keeps its own encryption code, so only the master key changes, not the
      // algorithm.
      newPw = encrypt(clearPw, inNewMpw, cryptCode);
      //  now store the reencrypted object
      _ds.store(nextHandle, newPw);
    }
    return returnCount;
 
  }


  //--------------------  encrypt  --------------------


  private PasswordWrapper encrypt(WmSecureString inPw, WmSecureString inMaster, String inCode) 
                                  throws EncryptionException {

    // The code is checked even for an empty password, so storing "" under an unknown code still
    // throws the ".0105.00001" error.
    Encryptor enc   = getEncryptor(inCode);
    if (enc == null) {
      throw new EncryptionException(PROD_ID_CODE + "." + "01" + "05" + ".00001", EXCP_MSG_BUNDLE, new String[] {inCode},
                                    "unsupported encryption code(" + inCode + ")");
    }

    byte[] passArray;

    // Empty and null passwords skip the encryptor and store a zero-length array that decrypt
    // recognises without looking up any encryptor.
    if ((inPw == null) || (inPw.toString().length() == 0)) {
      passArray = new byte[0];
    } else {
      passArray = enc.encrypt(inPw, inMaster);
    }
    // The wrapper keeps the code beside the bytes so decrypt can later choose the same encryptor.
    return new PasswordWrapper(passArray, inCode);

  }


  //--------------------  decrypt  --------------------


  private WmSecureString decrypt(PasswordWrapper inPw, WmSecureString inMaster) throws EncryptionException {

    WmSecureString returnBuff = null;
    // The cast assumes the wrapper's object is a byte array, which is what encrypt always puts
    // there.
    byte[] realPw = (byte[]) inPw.getObject();

    // A null or zero-length array gives an empty string without an encryptor lookup, so such
    // entries stay readable even after their encryptor is removed.
    if ((realPw == null) || (realPw.length == 0)) {
      returnBuff = new WmSecureString("");
    } else {
      String encCode = inPw.getEncryptionCode();
      Encryptor enc = getEncryptor(encCode);
      if (enc == null) {
        throw new EncryptionException(PROD_ID_CODE + "." + "01" + "05" + ".00001", EXCP_MSG_BUNDLE, 
                                      new String[] { encCode },
                                      "unsupported encryption code(" + encCode + ")");
      }
      returnBuff = enc.decrypt(realPw, inMaster);
    }
    return returnBuff;

  }


  //--------------------  storeMasterPassword  --------------------


  private void storeMasterPassword(WmSecureString inBuff) throws PasswordManagerException {

     //  storeMasterPassword is always called from within a transaction
    _mpw.store(inBuff);
    // The last-changed time is taken when the new master is stored, so the expiry interval counts
    // from the update.
    _masterLastChanged = Calendar.getInstance().getTime();
    storeMasterLastChangedDate();

  }


  //--------------------  initializeEncryptors  --------------------


  private void initializeEncryptors() {

    Encryptor enc;

    // Only one EncryptorImpl is registered here; other encryptors must be added through
    // addEncryptor or the default and sanity setters.
    if (_encryptors == null) {
      _encryptors = new HashMap();
    }
    // Its code becomes the no-op code used for the internal date and interval records, and the
    // first default.
    enc = new EncryptorImpl();
    try {
      addEncryptor(enc);
    } catch (PasswordManagerException pme) {
      //  we tried to pass a null param, which should never be the case
      _logger.log(MSG_BUNDLE, PROD_ID_CODE, MAJOR_MSG_CODE, 17, 1, "bogus msg, no-op enc is null");
    }
    _noopEncCode    = enc.getCode();
    // The default stays the no-op code until setDefaultEncryptor is called.
    _defaultEncCode = _noopEncCode;
    
  }


  //--------------------  initMasterLastChangedDate  --------------------


  private void initMasterLastChangedDate() throws PasswordManagerException {

    WmSecureString tempSec;
    DateFormat df;
    boolean needToStore = false;

    //  suppress retrieval failures if they occur
    tempSec = null;
    // Retrieval failures here are swallowed and handled as a missing date, unlike in
    // initMasterExpireInterval, which lets them propagate.
    try {
      tempSec = retrievePassword(HANDLE_EXPIRE_LCD);
    } catch (PasswordManagerException pme) {
      //  no-op
    }
    // A missing record and an unparsable one both reset the date to now and store it again, so the
    // next start finds a valid record.
    if (tempSec == null) {
      _logger.log(MSG_BUNDLE, PROD_ID_CODE, MAJOR_MSG_CODE, 17, 2,
                  "found null last-changed date, using default", new String[] { "null" });
      _masterLastChanged = Calendar.getInstance().getTime();
      needToStore = true;
    } else {
      // Parsing uses the default locale with the same styles as storeMasterLastChangedDate; text
      // written under another locale may fail to parse and be reset.
      df = DateFormat.getDateTimeInstance(EXPIRE_DATE_STYLE, EXPIRE_TIME_STYLE);
      try  {
        //  _masterLastChanged is set by df.parse
        _masterLastChanged = df.parse(tempSec.toString());
      } catch (ParseException pe) {
        String secStr = tempSec.toString(); 
        _logger.log(MSG_BUNDLE, PROD_ID_CODE, MAJOR_MSG_CODE, 17, 2,
                    "found invalid last-changed date, " + secStr + ", using default", 
                    new String[] { secStr });
        _masterLastChanged = Calendar.getInstance().getTime();
        needToStore = true;
      }
    }
    if (needToStore) {
      // This write runs without a transaction; the lock on this guards only the field and the
      // store call.
      synchronized (this) {
        storeMasterLastChangedDate();
      }
    }

  }


  //--------------------  storeMasterLastChangedDate  --------------------


  private void storeMasterLastChangedDate() throws PasswordManagerException {

    DateFormat df;
    String dateStr;

    // Uses SHORT date and LONG time styles, matching the parse in initMasterLastChangedDate.
    df = DateFormat.getDateTimeInstance(EXPIRE_DATE_STYLE, EXPIRE_TIME_STYLE);
    dateStr = df.format(_masterLastChanged);

    //  no ds transaction is started here
    nonSyncStorePassword(HANDLE_EXPIRE_LCD, new WmSecureString(dateStr), _noopEncCode);

  }


  //--------------------  initMasterExpireInterval  --------------------


  private void initMasterExpireInterval() throws PasswordManagerException {

    WmSecureString tempSec;
    boolean needToStore = false;

    // Unlike the date lookup, a failure here, such as a sanity or decryption error, propagates out
    // of the constructor or resetAllPasswords.
    tempSec = retrievePassword(HANDLE_EXPIRE_INTERVAL);
    if (tempSec == null) {
      _logger.log(MSG_BUNDLE, PROD_ID_CODE, MAJOR_MSG_CODE, 16, 2,
                  "found null expire interval, using default", new String[] { "null" });
      _masterExpireInterval = DEFAULT_EXPIRATION_INTERVAL;
      needToStore = true;
    } else {
      try {
        // Any integer text is accepted; "30" gives 30, while "abc" or an empty string raise
        // NumberFormatException and fall back to 90.
        _masterExpireInterval = new Integer(tempSec.toString()).intValue();
      } catch (NumberFormatException nfe) {
        String secStr = tempSec.toString(); 
        _logger.log(MSG_BUNDLE, PROD_ID_CODE, MAJOR_MSG_CODE, 16, 2,
                    "found invalid expire interval, " + secStr + ", using default", 
                    new String[] { secStr });
        // A parse failure both uses the default and rewrites the record so it is read cleanly next
        // time.
        _masterExpireInterval = DEFAULT_EXPIRATION_INTERVAL;
        needToStore = true;
      }
    }
    if (needToStore) {
      synchronized (this) {
        storeMasterExpireInterval();
      }
    }

  }


  //--------------------  storeMasterExpireInterval  --------------------


  private void storeMasterExpireInterval() throws PasswordManagerException {

    String intStr;

    // Stored as plain decimal text, for example "90", which is the form initMasterExpireInterval
    // parses back.
    intStr = String.valueOf(_masterExpireInterval);
    //  no ds transaction is started here
    nonSyncStorePassword(HANDLE_EXPIRE_INTERVAL, new WmSecureString(intStr), _noopEncCode);

  }


  //--------------------  storeSanityHandle  --------------------


  private synchronized void storeSanityHandle() throws PasswordManagerException {

    // Encrypted with the sanity encryptor code, while the date and interval records use the no-op
    // code.
    nonSyncStorePassword(SANITY_CHECK_HANDLE, new WmSecureString(SANITY_CHECK_PW), _sanityEncCode);

  }


  //--------------------  dump  --------------------


  public void dump(StringBuffer inBuff) {

    DateFormat df;

    // A null buffer is ignored; otherwise each line is appended, and null fields are reported
    // rather than dereferenced.
    if (inBuff != null) {
      inBuff.append("Dumping pass man:\n");
      if (_ds == null) {
        inBuff.append("...data store is NULL!\n");
      } else {
        inBuff.append("...data store: " + _ds + "\n");
      }
      if (_mpw == null) {
        inBuff.append("...master password is NULL!\n");
      } else {
        inBuff.append("...master password: " + _mpw + "\n");
      }
      inBuff.append("...master password expiration interval: " + _masterExpireInterval + "\n");
      if (_masterLastChanged == null) {
        inBuff.append("...master password last changed date is NULL!\n");
      } else {
        // Only the date part is shown, in SHORT style, while storage keeps the time as well.
        df = DateFormat.getDateInstance(DateFormat.SHORT);
        inBuff.append("...master password last changed on: " + df.format(_masterLastChanged) + "\n");
      }
      inBuff.append("...internal encryptor code: " + _noopEncCode + "\n");
      inBuff.append("...default encryptor code: " + _defaultEncCode + "\n");
      dumpEncryptors(inBuff);
    }

  }


  //--------------------  dumpEncryptors  --------------------


  private void dumpEncryptors(StringBuffer inBuff) {

    Iterator encIt;
    String nextCode;
    Encryptor nextEnc = null;

    // A null map and an empty one are reported separately; otherwise each code is written with its
    // encryptor's toString in HashMap order.
    if (_encryptors == null) {
      inBuff.append("...encryptors list is NULL!\n");
    } else {
      if (_encryptors.size() == 0) {
        inBuff.append("...encryptors list is EMPTY!\n");
      } else {
        inBuff.append("...encryptors list:\n");
        encIt = _encryptors.keySet().iterator();
        while (encIt.hasNext()) {
          nextCode = (String) encIt.next();
          nextEnc  = (Encryptor) _encryptors.get(nextCode);
          inBuff.append("......code(" + nextCode + ") ==> (" + nextEnc + ")\n");
        }
      }
    }

  }


}
