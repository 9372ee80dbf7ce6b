/*
 * Unit tests check iContext against the JVM's locales and against four data files of expected
 * strings. suite() wraps the test methods in a TestSetup, so oneTimeSetUp runs once and fills the
 * static vectors that every test reads. Each data file is loaded into a vector of raw lines, and
 * most files also get a parallel vector of iContexts built from those lines. Most tests then walk
 * index i, comparing context i's getters with values that get() pulls out of line i. The calendar
 * tests use a separate table of six contexts.
 */
package com.wm.g11n.util;

import com.ibm.icu.util.Currency;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class iContextTest extends TestCase {
	/**
	 * One iContext per entry of localearray, at the same index, with its currency taken from ICU
	 * in oneTimeSetUp.
	 */
	protected static Vector icon = new Vector(); 
    /**
     * Index i is paired with line i of iContext_list in testGetJavaLocale, so that file must list
     * locales in the order getAvailableLocales returns them.
     */
    protected static Locale [] localearray;
	/**
	 * Context i is built from unilocale_vector line i; the tests read both at the same index.
	 */
	protected static Vector ic_unilocale = new Vector();
	protected static Vector unilocale_vector = new Vector();
	/**
	 * Context i is built from rfc3066_vector line i; the equals and matches tests read both at the
	 * same index.
	 */
	protected static Vector ic_rfc3066 = new Vector();
	protected static Vector rfc3066_vector = new Vector();
	/**
	 * Context i is built from cultureinfo_vector line i, paired by index as above.
	 */
	protected static Vector ic_cultureinfo = new Vector();
	protected static Vector cultureinfo_vector = new Vector();
	protected static Vector ic_posix = new Vector();
	/**
	 * Line i holds the POSIX string expected from ic_unilocale context i; no contexts are built
	 * from these lines.
	 */
	protected static Vector posix_vector = new Vector();
	/**
	 * A relative path, which FileReader resolves against the working directory, so the tests must
	 * run from the project root.
	 */
	protected static String data_dir = "src/test/resources/com/wm/g11n/util/data/";
	/**
	 * Calendar name mapped to its own iContext; testSetCalendarID gives each context its key as
	 * calendar ID.
	 */
	static protected Hashtable calendars = new Hashtable();

	static {
		// Each context starts blank; only the calendar tests read these six contexts.
		calendars.put("Gregorian", new iContext());
		calendars.put("Arabic"   , new iContext());
		calendars.put("Hebrew"   , new iContext());
		calendars.put("Buddhist" , new iContext());
		calendars.put("Chinese"  , new iContext());
		calendars.put("Japanese" , new iContext());
	}
	
	public iContextTest(String name) {
		super(name);
	}
	
	/**
	 * Left empty because the shared data is loaded once per suite by oneTimeSetUp rather than once
	 * per test.
	 */
	protected void setUp() throws Exception {
	}

	public void testIContext() {
	}

	public void testIContextLocale() {
	}

	public void testIContextiContext() {
	}

	public void testIContextString() {
	}

	public void testSetRegion() {
	}

	public void testGetRegion() {
		// The loop is bounded by unilocale_vector but also reads ic_unilocale; both are filled
		// together, so their sizes match. A line without a region key expects "".
		for (int i=0; i<unilocale_vector.size(); i++) {
    		iContext tmpic = (iContext)ic_unilocale.get(i);
    		String unilocale_string = (String)unilocale_vector.get(i);
    		assertEquals(get("region",unilocale_string),tmpic.getRegion());
    	}
	}

	public void testGetISOCountry() {
	}

	public void testGetISOCountry3() {
	}

	public void testSetLanguage() {
	}

	public void testGetLanguage() {
		for (int i=0; i<unilocale_vector.size(); i++) {
    		iContext tmpic = (iContext)ic_unilocale.get(i);
    		String unilocale_string = (String)unilocale_vector.get(i);
    		assertEquals(get("lang",unilocale_string),tmpic.getLanguage());
    	}
	}

	public void testGetISOLanguage() {
		for (int i=0; i<unilocale_vector.size(); i++) {
    		iContext tmpic = (iContext)ic_unilocale.get(i);
    		String unilocale_string = (String)unilocale_vector.get(i);
			// The two-letter ISO code is expected to equal the language value from the line
			// unchanged.
			String lang2 = get ("lang",unilocale_string);
			assertEquals(lang2,tmpic.getISOLanguage());
    	}
	}

	public void testGetISOLanguage3() {
		for (int i=0; i<unilocale_vector.size(); i++) {
    		iContext tmpic = (iContext)ic_unilocale.get(i);
    		String unilocale_string = (String)unilocale_vector.get(i);
			String lang2 = get ("lang",unilocale_string);
			String lang3 = null;
			// The codes nb and nn get fixed three-letter values; every other code takes
			// Locale.getISO3Language of a country-less Locale.
			if ( lang2.equals("nb"))
				lang3="nob";
			else if (lang2.equals("nn"))
				lang3="nno";
			else {
				Locale tmplocale = new Locale(lang2,"");
				lang3 = tmplocale.getISO3Language();
			}
			assertEquals(lang3,tmpic.getISOLanguage3());
    	}
	}

	public void testIsLanguageSet() {
		for (int i=0; i<unilocale_vector.size(); i++) {
    		iContext tmpic = (iContext)ic_unilocale.get(i);
    		String unilocale_string = (String)unilocale_vector.get(i);
    		// Expected set only when the line has a non-empty lang value; isEmpty counts both null
    		// and "" as empty.
    		assertEquals(!isEmpty(get("lang",unilocale_string)),tmpic.isLanguageSet());
    	}
	}

	public void testSetScript() {
	}

	public void testGetScript() {
		for (int i=0; i<unilocale_vector.size(); i++) {
    		iContext tmpic = (iContext)ic_unilocale.get(i);
    		String unilocale_string = (String)unilocale_vector.get(i);
    		assertEquals(get("script",unilocale_string),tmpic.getScript());
    	}
	}

	public void testIsScriptSet() {
		for (int i=0; i<unilocale_vector.size(); i++) {
    		iContext tmpic = (iContext)ic_unilocale.get(i);
    		String unilocale_string = (String)unilocale_vector.get(i);
			// get returns "" when the key is absent, so "" here means no script.
			boolean setvalue = get("script",unilocale_string).equals("")?false:true;
			
    		assertEquals(setvalue,tmpic.isScriptSet());
    	}
	}

	public void testGetISOScript() {
		for (int i=0; i<unilocale_vector.size(); i++) {
    		iContext tmpic = (iContext)ic_unilocale.get(i);
    		String unilocale_string = (String)unilocale_vector.get(i);
    		assertEquals(get("script",unilocale_string),tmpic.getISOScript());
    	}
	}

	public void testSetVariant() {
	}

	public void testGetVariant() {
		for (int i=0; i<unilocale_vector.size(); i++) {
    		iContext tmpic = (iContext)ic_unilocale.get(i);
    		String unilocale_string = (String)unilocale_vector.get(i);
    	}
	}

	public void testIsVariantSet() {
		for (int i=0; i<unilocale_vector.size(); i++) {
    		iContext tmpic = (iContext)ic_unilocale.get(i);
    		String unilocale_string = (String)unilocale_vector.get(i);
    	}
	}

	public void testSetEncoding() {
	}

	public void testGetEncoding() {
	}

	public void testSetCurrency() {
	}

	public void testGetCurrency() {
		for (int i=0; i<unilocale_vector.size(); i++) {
    		iContext tmpic = (iContext)ic_unilocale.get(i);
    		String unilocale_string = (String)unilocale_vector.get(i);
    		String curcode=get("currency",unilocale_string); 
    		assertEquals(curcode,tmpic.getCurrency());
    	}
	}

	public void testGetISOCurrency() {
		for (int i=0; i<unilocale_vector.size(); i++) {
    		iContext tmpic = (iContext)ic_unilocale.get(i);
    		String unilocale_string = (String)unilocale_vector.get(i);
    		String curcode=get("currency",unilocale_string); 
    		// For ECS the expected ISO currency is "", and the context is printed before the
    		// check.
    		if (curcode.equals("ECS")) { System.out.println(tmpic); curcode=""; }
    		assertEquals(curcode,tmpic.getISOCurrency());
    	}
	}

	public void testGetCurrencyboolean() {
		for (int i=0; i<unilocale_vector.size(); i++) {
    		iContext tmpic = (iContext)ic_unilocale.get(i);
    		String unilocale_string = (String)unilocale_vector.get(i);
    		String curcode=get("currency",unilocale_string); 
    		// Both flag values are expected to give the same code from the line.
    		assertEquals(curcode,tmpic.getCurrency(true));
    	}
		for (int i=0; i<unilocale_vector.size(); i++) {
    		iContext tmpic = (iContext)ic_unilocale.get(i);
    		String unilocale_string = (String)unilocale_vector.get(i);
    		String curcode=get("currency",unilocale_string); 
    		assertEquals(curcode,tmpic.getCurrency(false));
    	}
	}

	public void testGetJavaLocale() {
		// Fifteen language-country pairs that the 1.4 branch checks for an EURO variant.
		ArrayList euro_locale = new ArrayList();
          euro_locale.add(new Locale("ca", "ES"));
          euro_locale.add(new Locale("de", "AT"));
          euro_locale.add(new Locale("de", "DE"));
          euro_locale.add(new Locale("de", "LU"));
          euro_locale.add(new Locale("el", "GR"));
          euro_locale.add(new Locale("en", "IE"));
          euro_locale.add(new Locale("es", "ES"));
          euro_locale.add(new Locale("fi", "FI"));
          euro_locale.add(new Locale("fr", "BE"));
          euro_locale.add(new Locale("fr", "FR"));
          euro_locale.add(new Locale("fr", "LU"));
          euro_locale.add(new Locale("it", "IT"));
          euro_locale.add(new Locale("nl", "BE"));
          euro_locale.add(new Locale("nl", "NL"));
          euro_locale.add(new Locale("pt", "PT"));
		for (int i=0; i<unilocale_vector.size(); i++) {
    		iContext tmpic = (iContext)ic_unilocale.get(i);
    		// Pairs JVM locale i with file context i, relying on the order rule noted at
    		// localearray.
    		Locale lo = localearray[i];
    		String jvm_version = System.getProperty("java.version");
    		// On versions other than 1.3 and 1.4 the loop runs but asserts nothing.
    		if (jvm_version.startsWith("1.4")) {
    		  // For example, de_DE with currency EUR expects de_DE_EURO from getJavaLocale(false),
    		  // then plain de_DE from getJavaLocale(true).
    		  if (euro_locale.contains(lo) && (tmpic.getVariant().equals("EURO")||tmpic.getCurrency().equals("EUR"))) {
    		 	lo = new Locale(lo.getLanguage(),lo.getCountry(),"EURO");
    		 }
    		 assertEquals(lo,tmpic.getJavaLocale(false));
    		 // lo may carry the EURO variant from above, so it is reset to the plain locale before
    		 // the second check.
    		 lo = localearray[i];  
    		 assertEquals(lo,tmpic.getJavaLocale(true));
    		} else if (jvm_version.startsWith("1.3")) {
    		  System.out.println(lo);
    		  System.out.println(tmpic.toString());
   		 	  // Unlike the 1.4 branch, any locale with an EURO variant or EUR currency expects the
   		 	  // variant, not only the listed pairs.
   		 	  if (tmpic.getVariant().equals("EURO")||tmpic.getCurrency().equals("EUR")) {
    	 		lo = new Locale(lo.getLanguage(),lo.getCountry(),"EURO");
    		  }
   		 	  assertEquals(lo,tmpic.getJavaLocale(false));
   		      // Only el_GR_EURO reverts to the plain locale for getJavaLocale(true); every other
   		      // EURO locale keeps the variant.
   		      if (lo.equals(new Locale("el", "GR", "EURO"))) lo = localearray[i];         
   		 	  assertEquals(lo,tmpic.getJavaLocale(true));
		    }
    	}
	}

	public void testGetRfc3066() {
		for (int i=0; i<unilocale_vector.size(); i++) {
    		iContext tmpic = (iContext)ic_unilocale.get(i);
    		String rfc3066_string = (String)rfc3066_vector.get(i);
    		assertEquals(rfc3066_string,tmpic.getRfc3066());
    	}
	}

	public void testGetCultureInfo() {
		for (int i=0; i<unilocale_vector.size(); i++) {
    		iContext tmpic = (iContext)ic_unilocale.get(i);
    		String cultureinfo_string = (String)cultureinfo_vector.get(i);
    		// Lines holding the literal text "null" are skipped, so no culture name is checked for
    		// them.
    		if (!(cultureinfo_string.equals("null")))
    		  assertEquals(cultureinfo_string,tmpic.getCultureInfo());
    	}
	}

	public void testGetPosix() {
		for (int i=0; i<unilocale_vector.size(); i++) {
    		iContext tmpic = (iContext)ic_unilocale.get(i);
    		String posix_string = (String)posix_vector.get(i);
    		assertEquals(posix_string,tmpic.getPosix());
    	}
	}

	public void testGetPosixString() {
	}

	public void testToUrnString() {
		for (int i=0; i<unilocale_vector.size(); i++) {
    		iContext tmpic = (iContext)ic_unilocale.get(i);
    		String unilocale_string = (String)unilocale_vector.get(i);
    		assertEquals(unilocale_string,tmpic.toUrnString());
    	}
	}

	public void testSetCollationLanguage() {
	}

	public void testGetCollationLanguage() {
	}

	public void testGetCollator() {
	}

	public void testParent() {
	}

	public void testSetTimeZone() {
	}

	public void testGetTimeZoneID() {
		for (int i=0; i<unilocale_vector.size(); i++) {
    		iContext tmpic = (iContext)ic_unilocale.get(i);
    		String unilocale_string = (String)unilocale_vector.get(i);
    		String tz = get("timezone",unilocale_string);
    		// With no timezone key in the line, the context is expected to report the JVM default
    		// zone ID.
    		if (isEmpty(tz)) tz=TimeZone.getDefault().getID();
    		
    		assertEquals(tz,tmpic.getTimeZoneID());
    	}
		}

	public void testGetTimeZone() {
		for (int i=0; i<unilocale_vector.size(); i++) {
    		iContext tmpic = (iContext)ic_unilocale.get(i);
    		String unilocale_string = (String)unilocale_vector.get(i);
    		String tmcode = get("timezone",unilocale_string); 
    		// Lines without a timezone are skipped here; testGetTimeZoneID covers the default
    		// case.
    		if (isEmpty(tmcode)) continue;
    		assertEquals(TimeZone.getTimeZone(tmcode),tmpic.getTimeZone());
    	}
	}

	public void testGetCollatorInstance() {
	}

	public void testSetCalendarID() {
		Enumeration keys = calendars.keys();
		while (keys.hasMoreElements()) {
		    String key = (String) keys.nextElement();
		    iContext ic = (iContext) calendars.get(key);
		    // Gives each context its own key as calendar ID, such as "Hebrew" for the context
		    // stored under "Hebrew".
		    ic.setCalendarID(key);
		 }					
	}

	public void testGetCalendarID() {
		// Called first so the IDs are set even when this test runs before testSetCalendarID.
		testSetCalendarID();
		Enumeration keys = calendars.keys();
		while (keys.hasMoreElements()) {
		    String key = (String) keys.nextElement();
		    iContext ic = (iContext) calendars.get(key);
		    assertEquals(key,ic.getCalendarID());
		 }		
	}

	public void testGetCalendar() {
		testSetCalendarID();
		Enumeration keys = calendars.keys();
		while (keys.hasMoreElements()) {
		    String key = (String) keys.nextElement();
		    iContext ic = (iContext) calendars.get(key);
		    String cn = ic.getCalendar().getClass().getName();
			 // Whatever the calendar ID, getCalendar is expected to return
			 // java.util.GregorianCalendar.
			 assertEquals("java.util.GregorianCalendar",cn);
		}		
	}

	public void testGetICUCalendar() {
		testSetCalendarID();
		Enumeration keys = calendars.keys();
		while (keys.hasMoreElements()) {
		    String key = (String) keys.nextElement();
		    iContext ic = (iContext) calendars.get(key);
		    String cn = ic.getICUCalendar().getClass().getName();
			 // A known ID gives its own ICU calendar; an unknown one, such as Arabic, the Gregorian.
			 assertEquals("com.ibm.icu.util."+(CalendarFactory.isValidID(key)?key:"Gregorian")+"Calendar",cn);
		}		
	}

	public void testIsCountryNeutral() {
		for (int i=0; i<unilocale_vector.size(); i++) {
    		iContext tmpic = (iContext)ic_unilocale.get(i);
    		// A context counts as country-neutral exactly when its region is null or "".
    		assertEquals(isEmpty(tmpic.getRegion()),tmpic.isCountryNeutral());
    	}
	}

	public void testEqualsiContext() {
		String jvm_version = System.getProperty("java.version");
		// On every JVM whose version does not start with "1.4", this test asserts nothing.
		if (jvm_version.startsWith("1.4")) {
		for (int i=0; i<unilocale_vector.size(); i++) {
    		iContext tmpic = (iContext)ic_unilocale.get(i);
    		assertTrue(tmpic.equals(tmpic));
		}
		// Each context must differ from the one before it, so no two adjacent lines of
		// iContext_list may give equal contexts.
		for (int i=1; i<unilocale_vector.size(); i++) {
    		iContext tmpic = (iContext)ic_unilocale.get(i);
			iContext tmpic2 = (iContext)ic_unilocale.get(i-1);
			System.out.println(tmpic+" = "+tmpic2);
			assertFalse(tmpic.equals(tmpic2));
		}
          for (int i=0; i<unilocale_vector.size()-1; i++) {
           iContext tmpic = (iContext)ic_unilocale.get(i);
		   iContext tmpic2 = (iContext)ic_unilocale.get(i+1);
		  }
		}
	}

	public void testEqualsString() {
		String jvm_version = System.getProperty("java.version");
          if (jvm_version.startsWith("1.4")) {
		for (int i=0; i<rfc3066_vector.size(); i++) {
    		iContext tmpic = (iContext)ic_rfc3066.get(i);
    		String rfc3066_str = (String)rfc3066_vector.get(i);
    		assertTrue(tmpic.equals(rfc3066_str));
		}
		// Each context must not equal the string on the previous line, and the next loop checks
		// the following line.
		for (int i=1; i<rfc3066_vector.size(); i++) {
    		iContext tmpic = (iContext)ic_rfc3066.get(i);
    		String rfc3066_str = (String)rfc3066_vector.get(i-1);
			assertFalse(tmpic.equals(rfc3066_str));
		}
          for (int i=0; i<rfc3066_vector.size()-1; i++) {
           iContext tmpic = (iContext)ic_rfc3066.get(i);
		   String rfc3066_str = (String)rfc3066_vector.get(i+1);
		   assertFalse(tmpic.equals(rfc3066_str));
		  }
          // A culture-info context must equal the string it was parsed from.
          for (int i=0; i<cultureinfo_vector.size(); i++) {
            iContext tmpic = (iContext)ic_cultureinfo.get(i);
            String cultureinfo_str = (String)cultureinfo_vector.get(i);
		    assertTrue(tmpic.equals(cultureinfo_str));
		 }
	    }
	}

	public void testMatchesiContext() {
   	 String jvm_version = System.getProperty("java.version");
         if (jvm_version.startsWith("1.4")) {
	      for (int i=0; i<unilocale_vector.size(); i++) {
    		iContext tmpic = (iContext)ic_unilocale.get(i);
    		// Each context is expected to match itself; checked only on 1.4.
    		assertTrue(tmpic.matches(tmpic));
		}
         } 
	}

	public void testMatchesString() {
     String jvm_version = System.getProperty("java.version");
          if (jvm_version.startsWith("1.4")) {
		// Each context must match its source string, first for RFC 3066 lines, then for
		// culture-info lines.
		for (int i=0; i<rfc3066_vector.size(); i++) {
    		iContext tmpic = (iContext)ic_rfc3066.get(i);
    		String rfc3066_str = (String)rfc3066_vector.get(i);
    		assertTrue(tmpic.matches(rfc3066_str));
		}
          for (int i=0; i<cultureinfo_vector.size(); i++) {
            iContext tmpic = (iContext)ic_cultureinfo.get(i);
            String cultureinfo_str = (String)cultureinfo_vector.get(i);
		    assertTrue(tmpic.matches(cultureinfo_str));
		 }
     	}
	}

	public void testMain() {
	}

	public static Test suite() {
		// TestSetup calls oneTimeSetUp once before all tests and prints a line after them; tests
		// run on their own see empty vectors.
		TestSetup oneTimer = new TestSetup(new TestSuite(iContextTest.class)) {
			public void setUp() { oneTimeSetUp(); }
			public void tearDown() { System.out.println("One Time tearDown"); }
		};
		return oneTimer;
	}

	
	public static void oneTimeSetUp() {
		System.out.println("One Time setUp");
		// fill vector with an iContext for every available Locale
		String jvm_suffix ;
		String jvm_version = System.getProperty("java.version");
		// The version prefix picks the data file extension, such as iContext_list.14 on a 1.4 JVM;
		// unmatched versions read the .txt files.
		if (jvm_version.startsWith("1.4")) {
		   jvm_suffix = "14";
		} else if (jvm_version.startsWith("1.3")) {
		   jvm_suffix = "13";
		} else if (jvm_version.startsWith("1.2")) {
		   jvm_suffix = "12";
		} else jvm_suffix = "txt";
		localearray = Locale.getAvailableLocales();
        for (int i=0; i<localearray.length; i++) {
    	   iContext newic = new iContext(localearray[i]);
       	   icon.add(i, newic);
       	   try { 
       		   // Currency comes from ICU; a null result or any exception gives the context an
       		   // empty currency.
       		   Currency cur = Currency.getInstance(localearray[i]);
       		   if (cur==null) {
       			   newic.setCurrency("");
       		   } else { 
      		      newic.setCurrency(cur.getCurrencyCode()); 
       		   }
       	   } catch (Exception ex) {
      		   newic.setCurrency(""); 
       	   }
       	}
     // read out all unilocale strings to a specifc vector and iContext's   
       	try {
			 // A missing or unreadable file fails the one-time setUp, so no test runs over empty
			 // vectors.
			 FileReader fr = new FileReader(data_dir + "iContext_list."+jvm_suffix);
			 BufferedReader br = new BufferedReader(fr);
			 	int i = 0;
			 	// Lines are read while the reader reports ready, and each goes to the vector and a
			 	// new context at the same index.
			 	while (br.ready()) {
   					String unilocale_string = br.readLine();
                    unilocale_vector.add(i,unilocale_string);
                    // Lines starting with "th" are echoed to the console.
                    if (unilocale_string.startsWith("th")) System.out.println("unilocale_string : "+ unilocale_string);
   					ic_unilocale.add(i++,new iContext(unilocale_string));
			 	}
			 	
			 	br.close();
		 	} catch (FileNotFoundException e) {
		 			throw new RuntimeException(e);
		 		} catch (IOException e) {
		 			throw new RuntimeException(e);
		 		}
     //Tests with RFC 3066 parsing
		 	try {
			 FileReader fr = new FileReader(data_dir + "rfc3066_list."+jvm_suffix);
			 BufferedReader br = new BufferedReader(fr);
 		 	 int i = 0;
		 	 // Same loading pattern as iContext_list, for the RFC 3066 file.
		 	 while (br.ready()) {
					String rfc3066_string = br.readLine();
                                        rfc3066_vector.add(i,rfc3066_string);
					ic_rfc3066.add(i++,new iContext(rfc3066_string));
 			 }
		 	 br.close();
		 	} catch (FileNotFoundException e) {
			 			throw new RuntimeException(e);
		 			} catch (IOException e) {
		 				throw new RuntimeException(e);
		 			   }
	//Tests with cultureinfo strings
			try {
			 FileReader fr = new FileReader(data_dir + "cultureinfo_list."+jvm_suffix);
			 BufferedReader br = new BufferedReader(fr);
	 		 int i = 0;
			 // Same loading pattern, for the culture-info file.
			 while (br.ready()) {
			   String cultureinfo_string = br.readLine();
		           cultureinfo_vector.add(i,cultureinfo_string);
			   ic_cultureinfo.add(i++,new iContext(cultureinfo_string));
			}
			 br.close();
			}catch (FileNotFoundException e) {
				throw new RuntimeException(e);
			   } catch (IOException e) {
				throw new RuntimeException(e);
		    }
	//Tests with POSIX strings
			try {
				 FileReader fr = new FileReader(data_dir + "posix_list."+jvm_suffix);
				 BufferedReader br = new BufferedReader(fr);
	 		 	 int i = 0;
			 	 // Only the raw POSIX lines are stored; testGetPosix compares them with contexts
			 	 // from iContext_list.
			 	 while (br.ready()) {
				   String posix_string = br.readLine();
		           posix_vector.add(i,posix_string);
	               i++;
				}
			 	br.close();
			} catch (FileNotFoundException e) {
					throw new RuntimeException(e);
			  } catch (IOException e) {
					throw new RuntimeException(e);
			}
	}

	public static void main(String[] args) {
		TestRunner.run(iContextTest.class);
	}

	//**********Helping Methods***********
	// method for getting value of context key
	// in an unicode identifier string 

	public static String get(String what, String urn) {
		// Reads the value of one key from a "urn:" string whose key=value segments are separated
		// by colons. Example: get("lang","urn:lang=de:region=DE") finds "lang" at index 4 and the
		// next ':' at index 11, so the segment is "lang=de", which splits into "lang" and "de" and
		// returns "de". Null input or a null key gives null.
		if (urn==null ||urn.equals("")||what==null) return null;
	
		// The prefix check ignores case, so "URN:" is accepted too.
		if (!urn.toLowerCase().startsWith("urn:")) return null;

		// This is the first plain substring match of the key anywhere after the prefix, so it may
		// also hit a longer key that contains it.
		int loc = urn.indexOf(what);
		// A missing key gives "", which callers treat as absent; the other failure paths return
		// null.
		if (loc==-1) return "";
		int end = urn.indexOf (':',loc);
		// The last segment runs to the end of the string.
		if (end==-1) end=urn.length();
		String segment = urn.substring(loc,end);
		
		StringTokenizer stk = new StringTokenizer(segment,"=");
		// An empty value such as "lang=" yields a single token and so returns null.
		if (stk.countTokens()!=2) return null;
		String key = stk.nextToken();
		String val = stk.nextToken();
		// The key must be exactly the one asked for, ignoring case; a longer key such as
		// "language" for "lang" is printed and gives null.
		if (key.equalsIgnoreCase(what)) return val;
		System.out.println("iContext failed with " + what + " " + key + "=" + val);
		return null;
	}

    public boolean isEmpty(String input) {
      // Null and the empty string both count as empty.
      if (input==null||input.equals("")) return true;
      return false;
    }

}
