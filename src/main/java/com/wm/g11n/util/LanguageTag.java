/*
 * Parses a hyphen-separated language tag into an ordered Vector of Subtag objects by chaining
 * subtag parsers: each one consumes part of the input and names the parser to try next. Query
 * methods scan that vector and answer from the first subtag of the wanted class. canonicalize
 * sorts the same vector in place and then joins each subtag's canonical value, so it changes the
 * order that later calls see. The static helpers build a throwaway instance and turn a
 * ParseException into a boolean or an empty string. Conversion to and from iContext is handed to
 * LanguageTagConverter.
 */
package com.wm.g11n.util;

import com.wm.g11n.ui.DEBUG;
import com.wm.g11n.util.data.IanaLanguageRegistryUtils;
import com.wm.g11n.util.data.Subtag;
import com.wm.g11n.util.data.SubtagCanonalizeComparator;
import com.wm.g11n.util.data.SubtagExtLang;
import com.wm.g11n.util.data.SubtagExtension;
import com.wm.g11n.util.data.SubtagGrandfathered;
import com.wm.g11n.util.data.SubtagLang;
import com.wm.g11n.util.data.SubtagParseResult;
import com.wm.g11n.util.data.SubtagPrivateUse;
import com.wm.g11n.util.data.SubtagRegion;
import com.wm.g11n.util.data.SubtagScript;
import com.wm.g11n.util.data.SubtagVariant;

import java.text.ParseException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

/**
 * Utility module to work with the language tag specification and formatting as
 * put forth in <a target="_recfc3066"
 * href="http://www.ietf.org/rfc/rfc3066.txt?number=3066">rfc3066</a>.
 * <p>
 * This class also provides a bridge to/from the iContext format.
 */

public class LanguageTag {

    /**
     * Leaves m_Subtags empty, so a tag can be assembled through addSubtag instead of by parsing.
     */
    protected LanguageTag() {
    }

    private static final int kALPHA = 1;
    private static final int kDIGIT = 2;
    private static final int kALPHANUM = 3;
    private static final Locale NEUTRAL_LOCALE = new Locale("", "", "");
    
    public static final String keyTZ = "TZ";
    public static final String keyCURRENCY = "CUR";
    public static final String keyENCODING = "ENC";
    public static final String keyCALENDAR = "CAL";
    public static final String keyCOLLATOR = "COL";
    public static final String keyEXTENSION = "EXT";
    public static final String keyCOLPROP = "WMCOL";
    public static final String keyIANA = "IANA";
    public static final String keyLANG = "LANG";
    public static final String keyREGION = "REG";
    public static final String keySCRIPT = "SCR";

    /**
     * Holds Subtag instances in parse order, and toString walks them in that order; canonicalize
     * re-sorts this vector in place, so after any canonicalize or matches call the stored order is
     * the canonical one.
     */
    private Vector m_Subtags = new Vector();

    /**
     * A null input becomes "", and an empty sequence never enters the parse loop, so both yield a
     * tag with no subtags and no exception.
     */
    public LanguageTag(String subtagSequence) throws ParseException {
    	DEBUG.println("LanguageTag: (constructor): " + subtagSequence);
    	if (subtagSequence == null) {
    		subtagSequence = "";
    	}
    	parse(subtagSequence);
    }
    /**
     * Appends at the end with no check for duplicates or position; only canonicalize's sort brings
     * such additions into order.
     */
    protected void addSubtag(Subtag subtag){
    	m_Subtags.add(subtag);	
    }
    
    public static boolean isWellFormed(String tag) {
    	return isValid(tag);
    }
    
    /**
     * Reuses the first SubtagPrivateUse found, so repeated calls feed one private-use subtag; only
     * when none exists is a new one appended at the end. The result is whatever addPrivateSubtag
     * reports.
     */
    public boolean addToPrivateUse(String subtag) {
    	// find the SubtagPrivateUse and add the tag to it
    	SubtagPrivateUse subtagPrivate = null;
    	Enumeration e = m_Subtags.elements();
    	while (e.hasMoreElements()) {
    		 Object obj = e.nextElement();
    		 if (obj instanceof SubtagPrivateUse){
    			 subtagPrivate=(SubtagPrivateUse)obj;
    			 break;
    		 }
    	 }
    	 if (subtagPrivate == null) {
    		 subtagPrivate = new SubtagPrivateUse();
    		 m_Subtags.add(subtagPrivate);
    	 }
    	 return subtagPrivate.addPrivateSubtag(subtag);
    }

    /**
     * Validity is the same as parse success, so null and "" both return true.
     */
    public static boolean isValid(String tag) {
    	try {
    		LanguageTag l = new LanguageTag(tag);
    	}
    	catch (ParseException x) {
    		return false;
    	}
    	return true;
    }

    /*
     * Private-use tags start with "x-".
     */
    private static boolean isPrivateUseTag(String tag) {
    	// The prefix test ignores case, so "X-foo" also counts.
    	if (tag == null)
    		return false;
    	if (tag.toLowerCase().startsWith("x-"))
    		return true;
    	return false;
    }

    public static boolean isGrandfatheredTag(String subtagSequence) {
    	return IanaLanguageRegistryUtils.checkGrandfathered(subtagSequence);
    }

    /**
     * A parse failure returns "" instead of throwing, so invalid input and empty input give the
     * same result.
     */
    public static String canonicalize(String subtagSequence) {
    	
    	try {
    		LanguageTag l = new LanguageTag(subtagSequence);
    		return l.canonicalize();
    	}
    	catch (ParseException p) {
    		return "";
    	}
    }

    /**
     * The comparison ignores letter case, so only subtag order and values can make a tag
     * non-canonical; invalid input canonicalizes to "", which never equals a non-empty input, so
     * the result is false.
     */
    public static boolean isCanonical(String subtagSequence) {

    	if (subtagSequence == null || subtagSequence.length() == 0)
    		return true; // GIGO

    	try {
    		if (subtagSequence.equalsIgnoreCase(canonicalize(subtagSequence)))
    			return true;
    	}
    	catch (Exception e) {
    		return false;
    	}

    	return false;
    }

    /**
     * Calling this.canonicalize() re-sorts this tag's own subtags as a side effect; an unparsable
     * argument canonicalizes to "", so it matches only a tag whose canonical form is also empty.
     */
    public boolean matches(String subtagSequence) {
    	try {
    		String can1 = this.canonicalize();
    		String can2 = LanguageTag.canonicalize(subtagSequence);
    		if ((can1 == null && can2 == null) ||
    			(can1 != null && can2 != null && can1.equalsIgnoreCase(can2)))
    			return true;
    	}
    	catch (Exception e) {
    		return false;
    	}

    	return false;
    }

    /**
     * Both tags are canonicalized, so both have their subtag vectors re-sorted in place.
     */
    public boolean matches(LanguageTag Tag2) {

    	try {
    		String can1 = this.canonicalize();
    		String can2 = Tag2.canonicalize();
    		if ((can1 == null && can2 == null) ||
    			(can1 != null && can2 != null && can1.equalsIgnoreCase(can2)))
    			return true;
    	}
    	catch (Exception e) {
    		return false;
    	}
    	return false;
    }

    public boolean equals(String subtagSequence) {
    	
    	if (subtagSequence == null)
    		return false;
    	
    	return false;
    }

    /**
     * Containment is reduced to matches, that is, case-insensitive equality of canonical forms.
     */
    public boolean contains(String subtagSequence) {
    	// if this LanguageTag contains the specified subtagSequence.
    	if (matches(subtagSequence))
    		return true;
    	return false;
    }

    public boolean contains(LanguageTag otherTag) {
    	// if this LanguageTag contains the otherTag.
    	return false;
    }

    /**
     * parse adds a subtag to the vector even when it found no value, so an entry can be present
     * but empty; only the first SubtagScript is consulted, and its hasValue is the answer.
     */
    public boolean hasScript() {
       	Enumeration e = m_Subtags.elements();								 
    	while (e.hasMoreElements()) {
   		 Object obj = e.nextElement();
   		 if (obj instanceof SubtagScript)
   			 return ((SubtagScript)obj).hasValue();
    	 }
    	return false;
    }

    public boolean hasRegion() {
       	Enumeration e = m_Subtags.elements();								 
    	while (e.hasMoreElements()) {
   		 Object obj = e.nextElement();
   		 if (obj instanceof SubtagRegion)
   			 return ((SubtagRegion)obj).hasValue();
    	 }
    	return false;
    }

    public boolean hasVariant() {
       	Enumeration e = m_Subtags.elements();								 
    	while (e.hasMoreElements()) {
   		 Object obj = e.nextElement();
   		 if (obj instanceof SubtagVariant)
   			 return ((SubtagVariant)obj).hasValue();
    	 }
    	return false;    	
    }

    public boolean hasExtension() {
       	Enumeration e = m_Subtags.elements();								 
    	while (e.hasMoreElements()) {
   		 Object obj = e.nextElement();
   		 if (obj instanceof SubtagExtension)
   			 return ((SubtagExtension)obj).hasValue();
    	 }
    	return false;    	
    }

    public boolean hasExtLang() {
       	Enumeration e = m_Subtags.elements();								 
    	while (e.hasMoreElements()) {
   		 Object obj = e.nextElement();
   		 if (obj instanceof SubtagExtLang)
   			 return ((Subtag)obj).hasValue();
    	 }
    	return false;    	    	
    }

    public boolean hasPrivateUse() {
       	Enumeration e = m_Subtags.elements();								 
    	while (e.hasMoreElements()) {
   		 Object obj = e.nextElement();
   		 if (obj instanceof SubtagPrivateUse)
   			 return ((Subtag)obj).hasValue();
    	 }
    	return false;    	    	    	
    }

    public boolean hasLang() {
       	Enumeration e = m_Subtags.elements();								 
    	while (e.hasMoreElements()) {
   		 Object obj = e.nextElement();
   		 if (obj instanceof SubtagLang)
   			 return ((Subtag)obj).hasValue();
    	 }
    	return false;    	    	    	
    }

    /**
     * A tag counts as private use when it carries private-use content and no language subtag with
     * a value, for example "x-moo".
     */
    public boolean isPrivateUse() {
    	// if this LanguageTag is considered a private use tag
    	return hasPrivateUse() && !hasLang();
    }

    public boolean isRedundant() {
    	// if this LanguageTag is considered redundent to the grandfathered tag
    	return false;
    }

    public boolean isGrandfathered() {
       	Enumeration e = m_Subtags.elements();								 
    	while (e.hasMoreElements()) {
   		 Object obj = e.nextElement();
   		 if (obj instanceof SubtagGrandfathered)
   			 return ((Subtag)obj).hasValue();
    	 }
    	return false;    	    	      
    }

    /**
     * Joins each subtag's raw value in stored order; the flag passed to getValue is false until
     * something has been written, so the first subtags see an empty buffer.
     */
    public String toString() {
    	StringBuffer out = new StringBuffer();
    	Enumeration e = m_Subtags.elements();
    	while (e.hasMoreElements()){
    		Subtag val = (Subtag)e.nextElement();
    		out.append(val.getValue(out.length() > 0));
    	}
    	return out.toString();
    }

    /**
     * Mutates m_Subtags, so toString, getVariants and the other getters see canonical order
     * afterwards.
     */
    public String canonicalize() {
    	
    	// sort the subtags in canonical order
    	Collections.sort(m_Subtags, new SubtagCanonalizeComparator());
    	
    	// output the subtags in canonical order
    	StringBuffer out = new StringBuffer();
    	Enumeration e = m_Subtags.elements();
    	while (e.hasMoreElements()){
    		Subtag val = (Subtag)e.nextElement();
    		out.append(val.getCanonicalValue(out.length() > 0));
    	}
    	return out.toString();
    }

    /**
     * Returns the raw value of the first grandfathered subtag, or "" when there is none.
     */
    public String getGrandFathered() {
       	Enumeration e = m_Subtags.elements();								 
    	while (e.hasMoreElements()) {
   		 Object obj = e.nextElement();
   		 if (obj instanceof SubtagGrandfathered)
   			 return ((Subtag)obj).getValue();
    	 }
    	return "";
    }

    public String getLanguage() {
       	Enumeration e = m_Subtags.elements();								 
    	while (e.hasMoreElements()) {
   		 Object obj = e.nextElement();
   		 if (obj instanceof SubtagLang)
   			 return ((Subtag)obj).getValue();
    	 }
    	return "";    	
    }

    public String getScript() {
       	Enumeration e = m_Subtags.elements();								 
    	while (e.hasMoreElements()) {
   		 Object obj = e.nextElement();
   		 if (obj instanceof SubtagScript)
   			 return ((Subtag)obj).getValue();
    	 }
    	return "";    	    	
    }

    public String getRegion() {
       	Enumeration e = m_Subtags.elements();								 
    	while (e.hasMoreElements()) {
   		 Object obj = e.nextElement();
   		 if (obj instanceof SubtagRegion)
   			 return ((Subtag)obj).getValue();
    	 }
    	return "";    	    	
    }

    /**
     * Returns a fresh Vector each call, but its elements are the tag's own Subtag objects rather
     * than strings, in the vector's current order.
     */
    public Vector getVariants() {
    	Vector v = new Vector();								 
    	Enumeration e = m_Subtags.elements();								 
    	while (e.hasMoreElements()) {
   		 Object obj = e.nextElement();
   		 if (obj instanceof SubtagVariant)
   			 v.add(obj);
    	 }
    	return v;
    }

    public String getPrivateSubtag() {

       	Enumeration e = m_Subtags.elements();								 
    	while (e.hasMoreElements()) {
   		 Object obj = e.nextElement();
   		 if (obj instanceof SubtagPrivateUse)
   			 return ((Subtag)obj).getValue();
    	}
    	return "";   	
    }

    /**
     * Unlike getPrivateSubtag, which returns "", this returns null when no private-use subtag
     * exists, so callers must check before iterating.
     */
    public Enumeration getPrivateSubtags() {

    	Enumeration e = m_Subtags.elements();								 
    	while (e.hasMoreElements()) {
   		 Object obj = e.nextElement();
   		 if (obj instanceof SubtagPrivateUse)
   			 return ((SubtagPrivateUse)obj).getValues();
    	}
    	return null;   	
    }

    public iContext toIContext() {
    	return LanguageTagConverter.LanguageTagToIContext(this);
    }

    public static LanguageTag fromIContext(iContext context) {
    	return LanguageTagConverter.iContextToLanguageTag(context);
    }
    
    /**
     * Clears the vector first, so parsing again does not pile up subtags.
     */
    private void parse(String subtagSequence) throws ParseException 
    {
    	m_Subtags.clear();
    	Subtag subtag = Subtag.getFirstSubtag();
    	
    	String sequence = subtagSequence;
    	// The chain stops when a parser names no successor or when the whole input is consumed,
    	// whichever comes first.
    	while (subtag != null && sequence != null && sequence.length() >0) {
    		SubtagParseResult result = subtag.parse(sequence);
    		// Input is consumed only when a value was found; otherwise the same text goes on to
    		// the next parser in the chain.
    		if (result.getValueFound()) sequence = result.getRemaining();
    		// The subtag is recorded even without a value, which is why the has methods check
    		// hasValue rather than just presence.
    		m_Subtags.add(subtag);
    		subtag = result.getNextSubtag();
    	}
    	
    	// Any text left over after the chain ends makes the tag invalid; the leftover text becomes
    	// the exception message, with an offset of 0.
    	if (sequence != null && sequence.length() > 0) {
    		throw new ParseException(sequence, 0);
    	}
    }
    
    /**
     * Prints validity for each command-line tag first, then runs each built-in sample through
     * parse, canonicalize and an iContext round trip.
     */
    public static void main(String[] args) {

    	// some valid and some invalid language tags for testing purposes:
    	String tags[] = {
    		"en-US-x-CURUSD",
      		"bg-x-TZAmer-icaLos-Angeles",
           	"en",
    		"en-US",
    		"tlh-AQ",
    		"tlh-Latn-AQ",
    		"tlh-lATN-qa-boont",
    		"tlh-lATN-qa-boont-",
    		"en-r-moo",
     		"x-moo",
    		"en-Latn-US-x-CUREUR-TZGMT-CALGREG",
    		"en-Latn-US-x-CUREUR-TZGMT-CALGREGORIAN",
    		"bg-x-TZAmer-icaLos-Angeles",
    		"bg-x-TZAmer-icaLos-Angeles-COLuca-WMCOLst-rength-tertiary-WMCOLdec-omposit-ionca-nonical",
    		"tlh-latn-aq-boont-x-garfle",
    		"qaa-qabc-QX-boont",
    		"i-hak",
    		"ar-r-boo-r-foo",
    		"abcd",
    		"r-boo"
    	};
    	
    	// check the tags given on the command line
    	for (int i=0;i<args.length;i++)
    	{
    		// The parsed tag is discarded; this try exists only to print the parse error message.
    		try{
    			LanguageTag t = new LanguageTag(args[i]);
    		}
    		catch (ParseException e)
    		{
    			System.out.println("ParseException on tag: " + args[i] +
    						" reason: " + e.getMessage());
    		}
    		// isValid parses the same argument a second time.
    		if (LanguageTag.isValid(args[i]))
    			System.out.println(args[i]+ " is valid ");
    		else
    			System.out.println(args[i]+ " NOT valid ");
    	}
    	
    	// parse each test tag and convert it to and from iContext
    	for (int i=0;i<tags.length;i++)
    	{
    		try{
        		System.out.println(tags[i]);
    			LanguageTag tag = new LanguageTag(tags[i]);
    			System.out.println("canonical:" + tag.canonicalize());
    			// The conversion runs after canonicalize, so it sees the subtags already sorted
    			// into canonical order.
    			iContext ic = tag.toIContext();
    			System.out.println(" is valid ");
    			System.out.println(ic + " iContext");
    			System.out.println(LanguageTag.fromIContext(ic) + " back to tag");
    			System.out.println("-----------");
    		}
    		catch (ParseException e)
    		{
    			System.out.println(" is NOT valid. Reason: " + e.getMessage());
    		}
    	}
    }
}
