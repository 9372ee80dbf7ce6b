package com.wm.app.passman;

import com.wm.app.log.JournalLogHandler;
import com.wm.app.log.JournalLogManager;
import com.wm.app.passman.util.BasicLogger;
import com.wm.app.passman.util.JavaLogger;
import com.wm.passman.PasswordManagerException;
import com.wm.passman.datastore.DataStore;
import com.wm.passman.encryption.Encryptor;
import com.wm.passman.masterpw.MasterPassword;
import com.wm.passman.util.Logger;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Builds PassMan instances from configuration, or from supplied parts. Classes are named in the
 * config, created reflectively, and configured through String setters.
 */
public class PasswordManagerFactory
{
	// constants & statics
	protected final static String MSG_BUNDLE_NAME = "com.wm.app.passman.resources.PassManMsgBundle";
	private static Map _managers = null;
	
	// for passing to the logger
	public static final int MAJOR_MSG_CODE = 1;
	
	// for constructing default objects
	private static final String DEFAULT_DS_CLASS_NAME 	= "com.wm.app.passman.datastore.DefaultDataStore";
	private static final String DEFAULT_MPW_CLASS_NAME 	= "com.wm.app.passman.masterpw.DefaultMasterPassword";
	private static final String DEFAULT_ENC_CLASS_NAME 	= "com.wm.app.passman.encryption.DefaultEncryptor";

	// ---------------------------------------------------------------------
	//                P r i v a t e   C o n s t r u c t o r
	// ---------------------------------------------------------------------
	private PasswordManagerFactory() { }
	
	// ---------------------------------------------------------------------
	//                      P u b l i c    M e t h o d s
	// ---------------------------------------------------------------------
	public final static synchronized PassMan create(String inName, PassManConfig inConfig, JournalLogManager inLogMgr, JournalLogHandler inLogHandler)
		throws PasswordManagerException 
	{
		// Managers are cached by name. When the name is already present, the config and log
		// arguments are ignored and the cached instance is returned.
		PassMan returnObj = null;
		
		// create the manager map if it doesn't exist yet
		if (_managers == null) _managers = new HashMap();
		
		// if already exists by that name, return it
		if (_managers.containsKey(inName))
		{
			returnObj = (PassMan)_managers.get(inName);
		}
		else
		{
			returnObj = createPassMan(inConfig, inLogMgr, inLogHandler);
			_managers.put(inName, returnObj);
		}
		
		return returnObj;
	}
	public final static PassMan create(PassManConfig inConfig, JournalLogManager inLogMgr, JournalLogHandler inLogHandler)
		throws PasswordManagerException 
	{
		// Every caller without a name shares the one instance cached under "default".
		return create("default", inConfig, inLogMgr, inLogHandler);
	}
	
	/**
	 * Create a password manager based on the given components
	 * 
	 * @param inDataStore			The data store to use
	 * @param inMaster				The master password to use
	 * @param inLogger				Logging interface to use
	 * @return PassMan				A password manager created using the given params
	 * @throws PasswordManagerException
	 */
	public final static PassMan create(DataStore inDataStore, MasterPassword inMaster, Logger inLogger) throws PasswordManagerException 
	{
		// This overload bypasses the name cache and returns a new manager on every call.
		return new PassMan(inDataStore, inMaster, inLogger);
	}
	
	
	// ---------------------------------------------------------------------
	//              P r i v a t e   M e t h o d s
	// ---------------------------------------------------------------------
	@SuppressWarnings({ "unchecked" })
	private final static PassMan createPassMan(PassManConfig inConfig, JournalLogManager inLogMgr, JournalLogHandler inLogHandler) throws PasswordManagerException
	{
		// create a logging interface
		Logger logger = new JavaLogger();
		// The filter level applies only to the JavaLogger fallback. When both the log manager and
		// the handler are given, it is replaced by a BasicLogger.
		logger.setFilterLevel(2);
		if ((inLogMgr != null) && (inLogHandler != null)) logger = new BasicLogger(inLogMgr, inLogHandler);
		
		// data store
		DataStore dsm = initDataStore(inConfig, logger);
	    logger.log(MAJOR_MSG_CODE, 0, 6, "created a dsm", new Object[] {dsm});
		
		// master password
	    MasterPassword mpwm = initMpw(inConfig, logger);
	    logger.log(MAJOR_MSG_CODE, 1, 6, "created an mpwm", new Object[] {mpwm});
	    
	    // create the passman
	    PassMan returnMgr = new PassMan(dsm, mpwm, logger);
	    // Encryptors are added only after the manager exists, since they are registered on it.
	    logger.log(MAJOR_MSG_CODE, 2, 6, "created a passman", new Object[] {returnMgr});

	    // add encryptors and set defaults
	    setEncryptors(returnMgr, inConfig, logger);

	    // done!
	    return returnMgr;
	}

	@SuppressWarnings({ "unchecked" })
	private final static DataStore initDataStore(PassManConfig inConfig, Logger inLogger) throws PasswordManagerException
	{
		// check the class name
		String dsClassName = inConfig.getDataStoreClass();
		// An empty name never reaches here, because setDataStore ignores empty names.
		if (dsClassName == null) dsClassName = DEFAULT_DS_CLASS_NAME;
	    inLogger.log(MAJOR_MSG_CODE, 4, 6, "ds class(" + dsClassName + ")", new String[] {dsClassName});

		// create the data store object and set the logger
		Class dsClass = null;
		DataStore returnDS = null;
	    try { dsClass = Class.forName(dsClassName); }
	    catch (Exception ex) { throw new PasswordManagerException(ex); }
	    // The class needs a public no-argument constructor. Any failure to load or create it is
	    // wrapped in PasswordManagerException.
	    try { returnDS = (DataStore)dsClass.newInstance(); }
	    catch (Exception ex) { throw new PasswordManagerException(ex); }
	    // The logger is set before the parameters, so setters can already log.
	    returnDS.setLogger(inLogger);
	    
	    // get the params map
	    Map paramsData = inConfig.getDataStoreParams();
	    if (paramsData != null)
	    {
		    Iterator it = paramsData.keySet().iterator();
		    while (it.hasNext())
		    {
			    String nextName = (String)it.next();
			    // Parameter values must be Strings, since any other type fails this cast. They are
			    // applied in the map's iteration order.
			    String nextValue = (String)paramsData.get(nextName);
			    inLogger.log(MAJOR_MSG_CODE, 5, 6, "dsm param(" + nextName + ")=>(" + nextValue + ")", new String[] {nextName, nextValue});
			    setOneParam(returnDS, nextName, nextValue, inLogger);
		    }
	    }
	    
	    // done!
	    return returnDS;
	}
	
	/**
	 * Lazily caches String.class for the setter lookup.
	 */
	static Class stringClassCache;

	/**
	 * Maps a parameter to a public one-String-argument setter, so "fileName" becomes
	 * setFileName(String). An empty name throws from substring. A missing setter is logged and
	 * skipped, while other reflection errors are wrapped.
	 */
	@SuppressWarnings("unchecked")
	private final static void setOneParam(Object inObj, String inParamName, String inParamValue, Logger inLogger)
		throws PasswordManagerException
	{
		// create a setter method name from the supplied param name
		String setMethName = "set" + inParamName.substring(0, 1).toUpperCase() + inParamName.substring(1);	

		// param types
	    Class[] paramClass = { (stringClassCache == null) ? (stringClassCache = classForName("java.lang.String")) : stringClassCache};
		
		// param values
		Object paramVals[] = new Object[1];
		paramVals[0] = inParamValue;
		
		// look up the setter method
		Method setMeth = null;
	    try { setMeth = inObj.getClass().getMethod(setMethName, paramClass); }
	    catch (NoSuchMethodException e)
	    {
			inLogger.log(MSG_BUNDLE_NAME, MAJOR_MSG_CODE, 11, 3, "can't find setter method: " + setMethName, new String[] {setMethName});
			setMeth = null;
	    }
	    catch (Exception ex) { throw new PasswordManagerException(ex); }
	    
	    // now set the value of that param
	    if (setMeth != null)
	    {
		    try { setMeth.invoke(inObj, paramVals); }
		    catch (Exception ex) { throw new PasswordManagerException(ex); }	    
	    }
	}
	
	@SuppressWarnings({ "unchecked" })
	private final static MasterPassword initMpw(PassManConfig inConfig, Logger inLogger) throws PasswordManagerException
	{
		// check the class name
		String mpwClassName = inConfig.getMasterPasswordClass();
		if (mpwClassName == null) mpwClassName = DEFAULT_MPW_CLASS_NAME;
	    inLogger.log(MAJOR_MSG_CODE, 6, 6, "mpwm class(" + mpwClassName + ")", new String[] {mpwClassName});

		// create the mpwm object and set the logger
		Class mpwClass = null;
		MasterPassword returnMpw = null;
	    try { mpwClass = Class.forName(mpwClassName); }
	    catch (Exception ex) { throw new PasswordManagerException(ex); }
	    try { returnMpw = (MasterPassword)mpwClass.newInstance(); }
	    catch (Exception ex) { throw new PasswordManagerException(ex); }
	    returnMpw.setLogger(inLogger);

	    // get the params map
	    Map paramsData = inConfig.getMasterPasswordParams();
	    if (paramsData != null)
	    {
		    Iterator it = paramsData.keySet().iterator();
		    while (it.hasNext())
		    {
			    String nextName = (String)it.next();
			    String nextValue = (String)paramsData.get(nextName);
			    inLogger.log(MAJOR_MSG_CODE, 7, 6, "mpwm param(" + nextName + ")=>(" + nextValue + ")", new String[] {nextName, nextValue});
			    setOneParam(returnMpw, nextName, nextValue, inLogger);
		    }
	    }
	    
	    // done!
	    return returnMpw;
	}
	
	/**
	 * Defaults are set only when at least one encryptor is configured.
	 */
	private final static void setEncryptors(PassMan inMgr, PassManConfig inConfig, Logger inLogger) throws PasswordManagerException
	{
		// get names of all encryptors
		String[] encNameList = inConfig.listEncryptorClassNames();
		if ((encNameList != null) && (encNameList.length > 0))
		{
			// add them all to the passman
			for (int ndx = 0 ; ndx < encNameList.length ; ndx++)
			{
				// create the next one
				String nextClassName = encNameList[ndx];
				Map nextParams = inConfig.getEncryptorParams(nextClassName);
				Encryptor newEnc = createEncryptor(nextParams, nextClassName, inLogger);
				
				// add to the passman
				if (newEnc != null)
				{
				    inLogger.log(MAJOR_MSG_CODE, 10, 6, "adding encryptor", new Object[] {newEnc});
					inMgr.addEncryptor(newEnc);
				}
			}
			
			// set the default crypto
			String defEncCode = inConfig.getDefaultEncryptorCode();
			// Codes are resolved only after every encryptor has been added. An unknown code is
			// skipped silently and the manager's existing choice stays.
			if (defEncCode != null)
			{
				Encryptor defEnc = inMgr.getEncryptor(defEncCode);
				if (defEnc != null) inMgr.setDefaultEncryptor(defEnc);
			}
			
			// set the sanity encryptor
			String sanityEncCode = inConfig.getSanityEncryptorCode();
			if (sanityEncCode != null)
			{
				Encryptor sanityEnc = inMgr.getEncryptor(sanityEncCode);
				if (sanityEnc != null) inMgr.setSanityEncryptor(sanityEnc);
			}
		}
	}
	
	/**
	 * Same creation and parameter rules as the data store. A class that cannot be loaded or
	 * created throws rather than returning null.
	 */
	private final static Encryptor createEncryptor(Map inData, String inClassName, Logger inLogger) throws PasswordManagerException
	{
		// get the class object for the encryptor
		Class encClass = null;
		Encryptor returnEnc = null;
	    try { encClass = Class.forName(inClassName); }
	    catch (Exception ex) { throw new PasswordManagerException(ex); }
	    
	    // instantiate it
	    try { returnEnc = (Encryptor)encClass.newInstance(); }
	    catch (Exception ex) { throw new PasswordManagerException(ex); }
	    
	    // set the logger
	    returnEnc.setLogger(inLogger);

	    // set all the properties
	    if (inData != null)
	    {
		    Iterator it = inData.keySet().iterator();
		    while (it.hasNext())
		    {
			    String nextName = (String)it.next();
			    String nextValue = (String)inData.get(nextName);
			    inLogger.log(MAJOR_MSG_CODE, 9, 6, "encm param(" + nextName + ")=>(" + nextValue + ")", new String[] {nextName, nextValue});
			    setOneParam(returnEnc, nextName, nextValue, inLogger);
		    }
	    }
	    
	    // done!
	    return returnEnc;
	}

	// loads a class by name, turning a missing class into an error
	static Class classForName(String className) {
	  // Turns ClassNotFoundException into NoClassDefFoundError, an unchecked error, so callers
	  // need no try block.
	  try {
	    return Class.forName(className);
	  } catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	  }
	}  
}
