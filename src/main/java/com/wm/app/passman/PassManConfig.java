/*
 * Holds password-manager settings as nested maps and renders them as text or as IData. The
 * top-level map gains three sub-maps on demand. The data-store and master-password sub-maps each
 * hold a class name and a parameter map. The encryptor-info sub-map holds a default code, a sanity
 * code and a list of per-encryptor class/parameter maps. Setters fill these sub-maps, getters read
 * them, and both dump methods walk them; because the private accessors create any missing sub-map,
 * even reads and dumps add empty entries to the top-level map.
 */
package com.wm.app.passman;

import com.wm.app.passman.util.PassmanBasicData;
import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PassManConfig
{
	// constants
	private static final String CLASS_KEY = "Class";
	private static final String PARAMS_KEY = "Params";
	/**
	 * Keys in _map; each maps to a sub-map that the private accessors below create on first
	 * access.
	 */
	private static final String DATASTORE_KEY = "DataStore";
	private static final String MPW_KEY = "MasterPassword";
	private static final String ENC_INFO_KEY = "EncryptorInfo";
	/**
	 * Keys inside the encryptor-info sub-map: the list of encryptor maps and the two encryptor
	 * codes.
	 */
	private static final String ENC_LIST_FACT_KEY = "EncryptorList";
	private static final String DEF_ENC_CODE_FACT_KEY = "DefaultCode";
	private static final String SANITY_ENC_CODE_FACT_KEY = "SanityCode";

	// instance data
	private Map _map = null;
	
	// ---------------------------------------------------------------------
	//                   C o n s t r u c t o r
	// ---------------------------------------------------------------------
	public PassManConfig()
	{
		_map = new HashMap();
	}

	// ---------------------------------------------------------------------
	//                        D a t a S t o r e
	// ---------------------------------------------------------------------
	public String getDataStoreClass()
	{
		// Returns null until setDataStore gets a non-empty name; the call itself still creates the
		// empty data-store sub-map if it is missing.
		return (String)getDataStoreMap().get(CLASS_KEY);
	}
	public Map getDataStoreParams()
	{
		// Returns null when nothing was set, and also when setDataStore was given null params.
		return (Map)getDataStoreMap().get(PARAMS_KEY);
	}
	public void setDataStore(String inClassName, Map inParams)
	{
		// A null or empty class name leaves the sub-map unchanged, so params cannot be stored
		// without a class; a later valid call overwrites both entries.
		if ((inClassName != null) && (inClassName.length() > 0))
		{
			Map dsMap = getDataStoreMap();
			dsMap.put(CLASS_KEY, inClassName);
			dsMap.put(PARAMS_KEY, inParams);
		}
	}
	
	// ---------------------------------------------------------------------
	//                   M a s t e r   P a s s w o r d 
	// ---------------------------------------------------------------------
	public String getMasterPasswordClass()
	{
		return (String)getMasterPasswordMap().get(CLASS_KEY);
	}
	public Map getMasterPasswordParams()
	{
		return (Map)getMasterPasswordMap().get(PARAMS_KEY);
	}
	public void setMasterPassword(String inClassName, Map inParams)
	{
		// Follows the same rules as setDataStore: it ignores a null or empty name, and otherwise
		// overwrites both class and params.
		if ((inClassName != null) && (inClassName.length() > 0))
		{
			Map mpwMap = getMasterPasswordMap();
			mpwMap.put(CLASS_KEY, inClassName);
			mpwMap.put(PARAMS_KEY, inParams);
		}
	}

	// ---------------------------------------------------------------------
	//                  D e f a u l t   E n c r y p t o r 
	// ---------------------------------------------------------------------
	public String getDefaultEncryptorCode()
	{
		return (String)getEncryptorInfoMap().get(DEF_ENC_CODE_FACT_KEY);
	}
	public void setDefaultEncryptorCode(String inCode)
	{
		// The code is stored as given and is not checked against the added encryptors; null or
		// empty input keeps the previous code.
		if ((inCode != null) && (inCode.length() > 0))
		{
				Map encMap = getEncryptorInfoMap();
				encMap.put(DEF_ENC_CODE_FACT_KEY, inCode);
		}		
	}

	// ---------------------------------------------------------------------
	//                  S a n i t y   E n c r y p t o r 
	// ---------------------------------------------------------------------
	public String getSanityEncryptorCode()
	{
		return (String)getEncryptorInfoMap().get(SANITY_ENC_CODE_FACT_KEY);
	}
	public void setSanityEncryptorCode(String inCode)
	{
		if ((inCode != null) && (inCode.length() > 0))
		{
				Map encMap = getEncryptorInfoMap();
				encMap.put(SANITY_ENC_CODE_FACT_KEY, inCode);
		}		
	}

	// ---------------------------------------------------------------------
	//                  E n c r y p t o r s 
	// ---------------------------------------------------------------------
	public void addEncryptor(String inClassName, Map inParams)
	{
		// Duplicates are not detected: adding the same class twice appends two entries, but
		// lookups by name see only the first.
		if ((inClassName != null) && (inClassName.length() > 0))
		{
			// get the list of encryptors
			ArrayList encList = getEncryptorList();
		
			// add the new one
			Map newMap = new HashMap();
			newMap.put(CLASS_KEY, inClassName);
			newMap.put(PARAMS_KEY, inParams);
			encList.add(newMap);
		}
	}
	public String[] listEncryptorClassNames()
	{
		// Names come in insertion order, one per list entry, duplicates included; with no
		// encryptors the result is an empty array, not null.
		ArrayList returnList = new ArrayList();

		// get the list
		ArrayList encList = getEncryptorList();

		// get the name of each encryptor in the list, add it to the list
		for (int ndx = 0 ; ndx < encList.size() ; ndx++)
		{
			Map nextEnc = (Map)encList.get(ndx);
			String nextClass = (String)nextEnc.get(CLASS_KEY);
			returnList.add(nextClass);
		}

		return (String[])returnList.toArray(new String[0]);
	}
	public Map getEncryptorParams(String inClassName)
	{
		// An unknown or empty name yields this empty map. On a match, the stored params object
		// itself is returned, which is null if addEncryptor got null params.
		Map returnMap = new HashMap();

		// check the args
		if ((inClassName != null) && (inClassName.length() > 0))
		{
			// find the desired map 
			ArrayList encList = getEncryptorList();
			Map encMap = lookupEncryptorMap(encList, inClassName);
			
			// set the return value if possible
			if (encMap != null) returnMap = (Map)encMap.get(PARAMS_KEY);
		}

		return returnMap;
	}
	private Map lookupEncryptorMap(ArrayList inList, String inClassName)
	{
		Map returnMap = null;
		
		if ((inClassName != null) && (inClassName.length() > 0))
		{
			// Scans linearly with exact, case-sensitive equals; the break keeps the first of any
			// entries that share a class name.
			for (int ndx = 0 ; ndx < inList.size() ; ndx++)
			{
				Map nextMap = (Map)inList.get(ndx);
				String nextClass = (String)nextMap.get(CLASS_KEY);
				if (inClassName.equals(nextClass))
				{
					returnMap = nextMap;
					break;
				}
			}
		}
		
		return returnMap;
	}
	
	// ---------------------------------------------------------------------
	//                P r i v a t e    U t i l i t i e s
	// ---------------------------------------------------------------------
	private Map getDataStoreMap()
	{
		// Creates and stores the sub-map on first use, so this never returns null and callers can
		// put into it directly.
		Map returnMap = (Map)_map.get(DATASTORE_KEY);
		if (returnMap == null)
		{
			returnMap = new HashMap();
			_map.put(DATASTORE_KEY, returnMap);
		}
		return returnMap;
	}
	private Map getMasterPasswordMap()
	{
		Map returnMap = (Map)_map.get(MPW_KEY);
		if (returnMap == null)
		{
			returnMap = new HashMap();
			_map.put(MPW_KEY, returnMap);
		}
		return returnMap;
	}
	private Map getEncryptorInfoMap()
	{
		Map returnMap = (Map)_map.get(ENC_INFO_KEY);
		if (returnMap == null)
		{
			returnMap = new HashMap();
			_map.put(ENC_INFO_KEY, returnMap);
		}
		return returnMap;
	}
	private ArrayList getEncryptorList()
	{
		// The list lives inside the encryptor-info sub-map, so both are created on demand here.
		// addEncryptor's add persists because this returns the stored list, not a copy.
		Map encMap = getEncryptorInfoMap();

		ArrayList returnList = (ArrayList)encMap.get(ENC_LIST_FACT_KEY);
		if (returnList == null)
		{
			returnList = new ArrayList();
			encMap.put(ENC_LIST_FACT_KEY, returnList);
		}
		
		return returnList;
	}
	
	// ---------------------------------------------------------------------
	//                       P r i n t
	// ---------------------------------------------------------------------
	public void dump(StringBuffer inBuff)
	{
		// Each nesting level repeats this prefix. A data store with class X and param a=1 prints
		// "..data store:", "....class: X", "....params:" and "......a=>1".
		String prefix = "..";
		
		if (inBuff != null)
		{
			inBuff.append("PassMan configuration parameters:\n");
			
			// data store
			dumpInfoMap("data store", prefix, getDataStoreMap(), inBuff);
			
			dumpInfoMap("master password", prefix, getMasterPasswordMap(), inBuff);
			
			inBuff.append("Encryptor Info:\n");
			// Unset codes print as the word null through string concatenation.
			inBuff.append(prefix + "Default code: " + getDefaultEncryptorCode() + "\n");
			inBuff.append(prefix + "Sanity code: " + getSanityEncryptorCode() + "\n");
			String[] allEncClasses = listEncryptorClassNames();
			ArrayList encList = getEncryptorList();
			// Indexing encList by positions in allEncClasses works because listEncryptorClassNames
			// builds exactly one name per list entry, so both have the same length.
			for (int ndx = 0 ; ndx < allEncClasses.length ; ndx++)
			{
				Map encMap = (Map)encList.get(ndx);
				dumpInfoMap("encryptor #" + ndx, prefix, encMap, inBuff);
			}
		}
	}
	private void dumpInfoMap(String inTitle, String inPrefix, Map inMap, StringBuffer inBuff)
	{
		if (inMap == null)
		{
			inBuff.append(inPrefix + "no " + inTitle + " information registered\n");
		}
		else
		{
			inBuff.append(inPrefix + inTitle + ":\n");
			
			String newPrefix = inPrefix + inPrefix;
			inBuff.append(newPrefix + "class: " + inMap.get(CLASS_KEY) + "\n");
			Map params = (Map)inMap.get(PARAMS_KEY);
			if (params != null)
			{
				inBuff.append(newPrefix + "params:\n");
				// HashMap iteration, so parameter lines come out in no fixed order.
				Iterator it = params.keySet().iterator();
				while (it.hasNext())
				{
					String nextKey = (String)it.next();
					inBuff.append(newPrefix + inPrefix + nextKey + "=>" + params.get(nextKey) + "\n");
				}
			}
			else
			{
				inBuff.append(newPrefix + "params: NULL\n");
			}
		}
	}
	
	/**
	 * Writes three entries through one cursor, in the order dataStore, masterPassword,
	 * encryptorInfo; a null inData is ignored. Like the text dump, it creates any missing
	 * sub-maps.
	 */
	public void dump(IData inData)
	{
		if (inData != null)
		{
			IDataCursor csr = inData.getCursor();
			
			IData dsData = dumpInfoMap("dataStore", getDataStoreMap());
			csr.insertAfter("dataStore", dsData);
			
			IData mpwData = dumpInfoMap("masterPassword", getMasterPasswordMap());
			csr.insertAfter("masterPassword", mpwData);

			IData encData = dumpEncryptorInfo();
			csr.insertAfter("encryptorInfo", encData);
			
			// Destroys the cursor once writing ends; each IData built below likewise destroys its
			// own cursors before it returns.
			csr.destroy();
		}
	}
	private IData dumpInfoMap(String inLabel, Map inMap)
	{
		IData returnData = PassmanBasicData.create();
		IDataCursor topCsr = returnData.getCursor();

		if (inMap == null)
			topCsr.insertAfter(inLabel, "null ");
		else
		{
			// Keys join the label and the constant key, so label "dataStore" gives
			// "dataStoreClass" and "dataStoreParams". The class value is null when none was set.
			topCsr.insertAfter(inLabel + CLASS_KEY, inMap.get(CLASS_KEY));
			IData paramData = PassmanBasicData.create();
			IDataCursor paramCsr = paramData.getCursor();
			Map params = (Map)inMap.get(PARAMS_KEY);
			// Copies params key by key into a nested IData. With no params, that IData instead
			// holds one entry named label plus "Params" with the text "null ", trailing space
			// included.
			if (params != null)
			{
				Iterator it = params.keySet().iterator();
				while (it.hasNext())
				{
					String nextKey = (String)it.next();
					paramCsr.insertAfter(nextKey, params.get(nextKey));
				}
			}
			else
				paramCsr.insertAfter(inLabel + PARAMS_KEY, "null ");
			paramCsr.destroy();
			// Inserts the nested params IData, once its cursor is destroyed, after the class
			// entry.
			topCsr.insertAfter(inLabel + PARAMS_KEY, paramData);
		}
		
		topCsr.destroy();
		return returnData;
	}
	private IData dumpEncryptorInfo()
	{
		IData returnData = PassmanBasicData.create();
		IDataCursor csr = returnData.getCursor();

		// encryptor info management
		String defCode = getDefaultEncryptorCode();
		// Unset codes become "unknown" here, unlike the text dump, which prints null.
		csr.insertAfter("defaultEncryptor", (defCode == null) ? "unknown" : defCode);
		String sanityCode = getSanityEncryptorCode();
		csr.insertAfter("sanityEncryptor", (sanityCode == null) ? "unknown" : sanityCode);

		// encryptors
		String[] allEncClasses = listEncryptorClassNames();
		ArrayList encList = getEncryptorList();
		ArrayList encDataList = new ArrayList();
		for (int ndx = 0 ; ndx < allEncClasses.length ; ndx++)
		{
			// Every encryptor uses the same label, so each array element has the keys
			// encryptorClass and encryptorParams; positions in the array follow insertion order.
			IData encData = dumpInfoMap("encryptor", (Map)encList.get(ndx));
			encDataList.add(encData);
		}
		// Stored as an IData array, which is empty when no encryptors were added.
		csr.insertAfter("encryptorList", encDataList.toArray(new IData[0]));
		
		csr.destroy();
		return returnData;
	}
}
