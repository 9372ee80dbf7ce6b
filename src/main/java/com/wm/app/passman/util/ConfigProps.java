/*
 * Builds a PassManConfig from a Java properties file. Keys under "ds." describe the data store,
 * keys under "mpw." the master password, and keys under "enc." the encryptors. configFromPropsFile
 * loads the file, then runs the three transfer steps in turn, each reading its own keys from the
 * same Properties. Field keys are collected by prefix, and the prefix is stripped to form map
 * keys. Encryptor codes are found by scanning for keys that end in "className".
 */
package com.wm.app.passman.util;

import com.wm.app.passman.PassManConfig;

import java.io.FileInputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ConfigProps
{
    private static final String DS_CLASS_KEY = "ds.className";
    private static final String DS_FIELD_PREFIX = "ds.field.";
    private static final String MPW_CLASS_KEY = "mpw.className";
    private static final String MPW_FIELD_PREFIX = "mpw.field.";
    private static final String DEF_ENC_CODE_KEY = "enc.defaultCode";
    private static final String SANITY_ENC_CODE_KEY = "enc.sanityCode";
    private static final String ENC_PREFIX = "enc.";
    private static final String ENC_CLASS_TAIL = "className";
    private static final String ENC_FIELD_TAIL = "field.";

    private static final int ENC_PREF_LEN = ENC_PREFIX.length();
    private static final int ENC_CLASS_TAIL_LEN = ENC_CLASS_TAIL.length();
    /**
     * Sum of the prefix length (4) and tail length (9), plus 1, giving 14; extractEncryptorSubKeys
     * needs a key longer than this before it has a code between the two parts.
     */
    private static final int MIN_ENC_CLASS_LEN = ENC_PREF_LEN + ENC_CLASS_TAIL_LEN + 1;

    // we don't want this class instantiated.

    private ConfigProps()
    {
    }

    public static PassManConfig configFromPropsFile(String inFileName)
    throws Exception
    {
	// A null file name yields an empty Properties, and every transfer step skips empty input, so
	// the result is a bare PassManConfig with nothing set.
	Properties props =
	    (inFileName == null) ? new Properties() : getProps(inFileName);
	PassManConfig returnConfig = new PassManConfig();

	transferDataStoreProps(props, returnConfig);
	transferMasterPwProps(props, returnConfig);
	transferEncryptorProps(props, returnConfig);

	return returnConfig;
    }

    private static void
    transferDataStoreProps(Properties inProps, PassManConfig inConfig)
    {
	if (inProps != null && inProps.size() > 0)
	{
	    String className = inProps.getProperty(DS_CLASS_KEY);
	    // Keys such as "ds.field.url" become map entries keyed "url"; the class name may be null
	    // if "ds.className" is absent, and it is passed on unchanged.
	    Map dsMap = extractFieldMap(inProps, DS_FIELD_PREFIX);

	    inConfig.setDataStore(className, dsMap);
	}
    }


    private static void
    transferMasterPwProps(Properties inProps, PassManConfig inConfig)
    {
	if (inProps != null && inProps.size() > 0)
	{
	    String className = inProps.getProperty(MPW_CLASS_KEY);
	    Map mpwMap = extractFieldMap(inProps, MPW_FIELD_PREFIX);

	    inConfig.setMasterPassword(className, mpwMap);
	}
    }

    private static void
    transferEncryptorProps(Properties inProps, PassManConfig inConfig)
    {
	if (inProps != null && inProps.size() > 0)
	{
	    // first, the "special" props, a default encryption code
	    // and a sanity code.

	    String defaultCode = inProps.getProperty(DEF_ENC_CODE_KEY);
	    inConfig.setDefaultEncryptorCode(defaultCode);

	    String sanityCode = inProps.getProperty(SANITY_ENC_CODE_KEY);
	    inConfig.setSanityEncryptorCode(sanityCode);

	    // then add encryptor info, one encryptor instance for each
	    // code found.

	    String[] encSubKeys = extractEncryptorSubKeys(inProps);

	    // With no coded encryptors, only the unqualified "enc.className" and "enc.field." keys are
	    // read; once any coded key exists, those unqualified keys are ignored.
	    if (encSubKeys == null || encSubKeys.length == 0)
		addEncryptorForSubKey(inProps, inConfig, null);
	    else
		for (int ndx = 0; ndx < encSubKeys.length; ndx++)
		    addEncryptorForSubKey(inProps, inConfig, encSubKeys[ndx]);
	}
    }

    private static void
    addEncryptorForSubKey(Properties inProps,
			  PassManConfig inConfig,
			  String inSubKey)
    {
	// do we have a class name?
	String classKey = createEncryptorClassKey(inSubKey);
	String nextClassName = inProps.getProperty(classKey);

	// A code without a class key adds nothing to the config.
	if (nextClassName != null)	// if not, no big deal, just proceed.
	{
	    String fieldKey = createEncryptorFieldKey(inSubKey);
	    Map encMap = extractFieldMap(inProps, fieldKey);

	    inConfig.addEncryptor(nextClassName, encMap);
	}
    }

    private static String
    createEncryptorClassKey(String inSubKey)
    {
	String returnKey = null;
	// Null and empty codes both give the unqualified key "enc.className"; code "aes" gives
	// "enc.aes.className".
	if (inSubKey == null || inSubKey.length() == 0)
	    returnKey = ENC_PREFIX + ENC_CLASS_TAIL;
	else
	    returnKey = ENC_PREFIX + inSubKey + "." + ENC_CLASS_TAIL;

	return returnKey;
    }

    private static String
    createEncryptorFieldKey(String inSubKey)
    {
	String returnKey = null;
	// Produces the prefix handed to extractFieldMap, so "enc.aes.field.keyLen" later maps to
	// "keyLen".
	if (inSubKey == null || inSubKey.length() == 0)
	    returnKey = ENC_PREFIX + ENC_FIELD_TAIL;
	else 
	    returnKey = ENC_PREFIX + inSubKey + "." + ENC_FIELD_TAIL;

	return returnKey;
    }

    private static Properties getProps(String inFileName) throws Exception
    {
	Properties returnProps = new Properties();

	// The stream is closed even when load fails; a missing file or a malformed escape propagates
	// to the caller.
	try (FileInputStream fis = new FileInputStream(inFileName))
	{
	    returnProps.load(fis);
	}

	return returnProps;
    }

    private static Map
    extractFieldMap(Properties inProps, String inPrefix)
    {
	HashMap returnMap = new HashMap();
	String[] keys = extractPropKeysByPrefix(inProps, inPrefix);
	int prefLen = inPrefix.length();

	for (int ndx = 0; ndx < keys.length; ndx++)
	{
	    String nextKey = keys[ndx];
	    // Every key in the list starts with the prefix, so cutting prefLen characters leaves the
	    // field name.
	    String mapKey = nextKey.substring(prefLen);

	    returnMap.put(mapKey, inProps.getProperty(nextKey));
	}

	return returnMap;
    }

    private static String[]
    extractPropKeysByPrefix(Properties inProps, String inPrefix)
    {
	ArrayList fieldNames = new ArrayList();
	// propertyNames is enumerated in hash order, not file order, so encryptors may be added in any
	// order.
	Enumeration keys = inProps.propertyNames();

	while (keys.hasMoreElements())
	{
	    String nextKey = (String)keys.nextElement();

	    if (nextKey.startsWith(inPrefix))
		fieldNames.add(nextKey);
	}

	return (String[])fieldNames.toArray(new String[0]);
    }

    /**
     * For encryptor props: we don't know how many encryptors we are configuring,
     * and we don't know what their codes are. So we run through the properties
     * looking for the string "enc.{*}.className", and then grab "{*}" as the code
     * and add the encryptor to the config. Each encryptor has a className key/value
     * pair
     *
     * @param inProps Java Properties that configured us
     */
    private static String[]
    extractEncryptorSubKeys(Properties inProps)
    {
	ArrayList subKeys = new ArrayList();
	Enumeration keys = inProps.propertyNames();

	while (keys.hasMoreElements())
	{
	    String nextKey = (String)keys.nextElement();

	    if (nextKey.startsWith(ENC_PREFIX) && nextKey.endsWith(ENC_CLASS_TAIL))
	    {
		int keyLen = nextKey.length();

		// Example: "enc.aes.className" has length 17, which exceeds 14, so lastNdx is 17 - 9 - 1 =
		// 7 and substring(4, 7) is "aes". "enc.className" (length 13) is skipped here.
		if (keyLen > MIN_ENC_CLASS_LEN)
		{
		    int lastNdx = keyLen - ENC_CLASS_TAIL_LEN - 1;
		    subKeys.add(nextKey.substring(ENC_PREF_LEN, lastNdx));
		}
	    }
	}

	return (String[])subKeys.toArray(new String[0]);
    }

    public static void main(String[] inArgs)
    {
	PrintStream dest = System.err;
	dest.println("ConfigProps tester begins");

	// Fixed relative path, resolved against the working directory.
	String inFileName = "./config/testConfig.prop";

	dest.println("ConfigProps tester begins, using file: " + inFileName);

	try
	{
	    PassManConfig config = configFromPropsFile(inFileName);
	    StringBuffer dumpBuff = new StringBuffer();

	    config.dump(dumpBuff);
	    dest.println(dumpBuff.toString());
	}
	catch (Exception e)
	{
	    dest.println("oops: type(" + e.getClass().getName() +
			 "), msg(" + e.getMessage() + ")");
	    e.printStackTrace(dest);
	}

	dest.println("program ends");
    }

}
