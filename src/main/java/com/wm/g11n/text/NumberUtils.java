/*
 * Parses locale-formatted numeric text into a Number and formats Float and Double values with a
 * locale's sign affixes and decimal separator. The four-argument parse drives the work: it folds
 * the text to plain forms, has detectSign strip the sign affixes, then walks the characters in up
 * to three passes (integer, fraction, exponent) and hands a plain "int.frac" or "int.fracEexp"
 * string to a root-locale DecimalFormat. ProcessorValues supplies the per-locale affixes and
 * separators, using a fallback chain of locales. A fresh ProcessorValues is built on each call, so
 * the static methods share no state.
 */
package com.wm.g11n.text;

import com.wm.g11n.util.RangedNormalizer;
import com.wm.g11n.util.encodingUtils;

import java.math.BigDecimal;
import java.text.CharacterIterator;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.StringCharacterIterator;
import java.util.Locale;

public class NumberUtils
{
    private Locale locale;

    private int sign;
    private Number value;
 
    private String intSection;
    private String fracSection;

    /**
     * Exponent markers; the parser upper-cases each character before comparing with EXP_CHAR, so
     * 'e' also opens an exponent.
     */
    private static final char EXP_CHAR='E';
    private static final char EXP_SYMBOL='^';

    /**
     * Type codes for parse; checkType accepts only the six numeric codes, so the character, date,
     * string, time and datetime codes make parse return null.
     */
    public static final int TYPE_BYTE		= 101;
    public static final int TYPE_CHARACTER	= 102;
    public static final int TYPE_DOUBLE		= 103;
    public static final int TYPE_FLOAT		= 104;
    public static final int TYPE_INTEGER	= 105;
    public static final int TYPE_LONG		= 106;
    public static final int TYPE_SHORT		= 107;
    public static final int TYPE_DATE	    = 108;
    public static final int TYPE_STRING	    = 109;
    public static final int TYPE_TIME	    = 110;
    public static final int TYPE_DATETIME	= 111;

    /**
     * The locale set here is only read back by getLocale; the static parse and format methods take
     * their locale as an argument instead.
     */
    protected NumberUtils()
    {
        locale=Locale.getDefault();
    }

    private static boolean checkType(int type)
    {
	    switch(type) {
	        case TYPE_BYTE:
	        case TYPE_DOUBLE:
	        case TYPE_FLOAT:
	        case TYPE_INTEGER:
	        case TYPE_LONG:
	        case TYPE_SHORT:
	            return true;
	        default:
	            return false;
	    }
    }

    /**
     * Narrows the decimal to the requested type with BigDecimal's primitive conversions, which may
     * truncate or wrap (300 as TYPE_BYTE becomes 44); parse relies on this to detect values the
     * type cannot hold exactly.
     */
    private static Number getValueOf(BigDecimal value, int type)
    {
	    switch(type) {
	        case TYPE_BYTE:
	        		return  new Byte(value.byteValue());
	        case TYPE_DOUBLE:
	        		return  new Double(value.doubleValue());
	        case TYPE_FLOAT:
	        		return  new Float(value.floatValue());
	        case TYPE_INTEGER:
	        		return  new Integer(value.intValue());
	        case TYPE_LONG:
	        		return  new Long(value.longValue());
	        case TYPE_SHORT:
	        		return  new Short(value.shortValue());
	        default:
	            return null;
	    }
    }


    /**
     * Forwards to the four-argument parse, passing useAbsoluteLimit as its strict flag.
     */
    public static Number parse(String text, Locale locale, Number min, Number max, int type, boolean useAbsoluteLimit)
	   throws gParseException                   // min <= max. I.e. -10 <= 3
    {
        return parse(text, locale, type, useAbsoluteLimit);
    }

    /**
     * Null, empty text or an unaccepted type code yields null rather than an exception; all other
     * failures raise gParseException with a code and an offset into the sign-stripped text. The
     * returned object is whatever DecimalFormat.parse produces (a Long for integral values,
     * otherwise a Double), not an instance of the requested type.
     */
    public static Number parse(String text, Locale locale, int type, boolean strictPerl)
	throws gParseException
    {
	if (text==null)
	    return null;

	if (text.length()==0)
	    return null;

	if (checkType(type)==false)
	    return null;  // throw a gParseException() no such type
       	RangedNormalizer rn = new RangedNormalizer();
    	rn.setMode(1);
       	rn.addCompatClassByName("compat");
       	rn.addCompatClassByName("wide");
       	// fold compatibility and wide forms, digits included, to their plain form
       	rn.setFoldDigits(true);
       	text = rn.normalize(text);


        int index,finalIndex;  // needed string counters
	char c;  // temp variable

    	StringBuffer intNumber=new StringBuffer();
        StringBuffer fracNumber=new StringBuffer();
        StringBuffer expNumber=new StringBuffer();

	ProcessorValues pv;
	try {
	    pv=new ProcessorValues(locale);
	} catch (IllegalArgumentException iae) {
		throw new gParseException(100, text, 0); //should never get here.
	}

        // consume prefixes, suffixes
	StringBuffer locatedInput=new StringBuffer();
	// Example with Locale.FRANCE: "-1'234'456,78" has the "-" prefix and no suffix, so the buffer
	// receives "1'234'456,78" and signed is -1.
	int signed=detectSign(text, pv, locatedInput);
	if (signed==0)
	    throw new gParseException(4, text, 0);
	text=locatedInput.toString();
        StringCharacterIterator sci= new StringCharacterIterator(text);
	index=sci.getBeginIndex();
	sci.setIndex(index);
	boolean priorWasGroup=false;
	boolean decimalSeparatorHit=false;
	boolean exponentialHit=false;
	// Integer pass: digits collect in intNumber and separators are dropped; the loop stops at a
	// decimal separator (index then points at it) or at an exponent marker, leaving the iterator
	// on that character for the next pass.
	for (c=sci.current();c!=CharacterIterator.DONE;) {
	    // Two grouping characters in a row are rejected, but a group just before the decimal
	    // separator or at the end is not checked.
	    if ((c==pv.GRP_SEP)&&(priorWasGroup))
		throw new gParseException(3, text, sci.getIndex());
	    else if (c==pv.GRP_SEP)
		priorWasGroup=true;
	    else if (c==pv.DEC_SEP) {
		index=sci.getIndex();
		decimalSeparatorHit=true;
		break;
	    }
	    else if (Character.isDigit(c)) {
                // Character.getNumericValue turns any Unicode decimal digit, such as a fullwidth
                // one, into its ASCII value, so intNumber holds only 0-9.
                intNumber.append(Character.getNumericValue(c));
		priorWasGroup=false;
	    }
	    else if ((c==' ' || c=='\u00A0' || c=='\u202F') && (pv.GRP_SEP=='\u00A0' || pv.GRP_SEP=='\u202F'))
		priorWasGroup=true;
	    else if (pv.DEC_SEP==',' && (c=='.' || c=='\''))   // the apostrophe is accepted as a grouping separator too
		priorWasGroup=true;
	    else if (c=='\u3002' && pv.DEC_SEP=='.') {
	        index=sci.getIndex();
	        decimalSeparatorHit=true;
	        break;
	    }
	    else if (Character.toUpperCase(c)==EXP_CHAR || c==EXP_SYMBOL) {
		// The ideographic full stop branch above works as a decimal separator only when the locale
		// uses '.'; with a ',' locale, '.' and the apostrophe are skipped as grouping marks, so
		// "1'234'456,78" gives intNumber "1234456".
		exponentialHit=true;
		break;
	    }
	    else if (c!=CharacterIterator.DONE)
		throw new gParseException(1, text, sci.getIndex());
	    c=sci.next();
	    index=sci.getIndex();
	}
	// The sign is applied only after the digits are collected, so the fraction and exponent
	// strings stay unsigned.
	if (signed==-1)
	    intNumber.insert(0,'-');
	// finalIndex keeps the separator position (or end of text) as the offset reported by the
	// strict-mode errors.
	finalIndex=index;

	// if we hit a decimal separator in the code above
	if (decimalSeparatorHit==true) {
		
	    	// Repositioning on the separator and then calling next starts the fraction pass on the
	    	// first character after it.
	    	sci.setIndex(index);

		c=sci.next();
		while (c!=CharacterIterator.DONE) {
		    if(Character.isDigit(c)) {
                        fracNumber.append(Character.getNumericValue(c));
			c=sci.next();
		    } else if (Character.toUpperCase(c)==EXP_CHAR || c==EXP_SYMBOL) {
			exponentialHit=true;
			break;
		    } else {
		        throw new gParseException(1, text, sci.getIndex());
		    }
	    	}
	}

	// if we hit an Exponential Character in the code above
	if (exponentialHit==true) {

		// The iterator still sits on the exponent marker, whichever pass found it, so next moves
		// to the first exponent character.
		c=sci.next();
		while (c!=CharacterIterator.DONE) {
		    // A minus is accepted only as the first exponent character; a '+' or any other
		    // non-digit fails with code 5.
		    if (c=='-' && expNumber.length()==0) {
		        expNumber.append(c);
			c=sci.next();
			continue;
		    } else if(Character.isDigit(c)) {
                        expNumber.append(Character.getNumericValue(c));
			c=sci.next();
			continue;
		    } else {
		        throw new gParseException(5, text, sci.getIndex());
		    }
	    	}
	}

	// In strict mode only a zero fraction passes when there is no exponent: "12.00" is accepted
	// and "12.50" fails with code 7. A fraction too long for an int throws NumberFormatException,
	// which is reported as code 100.
	try {
	    // in strict mode a non-zero fraction is rejected
	    if (strictPerl && fracNumber.length()!=0 && exponentialHit==false && Integer.parseInt(fracNumber.toString())!=0)
		throw new gParseException(7, text, finalIndex);
	} catch (NumberFormatException e) {
	    throw new gParseException(100, text, finalIndex);
	}

        DecimalFormat dfc;
        Number numDR;
        try {
            // A root-locale format is used because the digits have already been rewritten with '.'
            // as the decimal point and no grouping.
            dfc = (DecimalFormat)NumberFormat.getInstance(new Locale("",""));
    		ParsePosition ppp = new ParsePosition(0);
    		if(exponentialHit)
    		{
    			// Example: "1.2345^6" under Locale.US gives intNumber "1", fracNumber "2345" and
    			// expNumber "6", so the string built here is "1.2345E6".
    			String expotential = new StringBuffer().append(intNumber.toString()).append(".").append(fracNumber.toString()).append("E").append(expNumber.toString()).toString();
    			if(checkForOverFlow(expotential, type))
    			{
    				// The E0 pattern lets DecimalFormat read the exponent; a ParsePosition still
    				// at 0 means nothing was consumed.
    				dfc.applyPattern("#########.##########E0;-#");
    				numDR =dfc.parse(expotential,ppp); 
    				if(ppp.getIndex() ==0)throw new gParseException(5, text, ppp.getErrorIndex());
    			}
    			else
    				throw new gParseException(6, text, 0);
    		}
    		else
    		{
    			String normal = new StringBuffer().append(intNumber.toString()).append(".").append(fracNumber.toString()).toString();
    	        try
    	        {
    	        	 // Range and precision check: the value is narrowed to the requested type and
    	        	 // compared back by value, since compareTo ignores scale. "12.5" as
    	        	 // TYPE_INTEGER becomes 12, the comparison fails and code 6 is thrown; "12."
    	        	 // as TYPE_INTEGER compares equal and passes.
    	        	 BigDecimal b = new BigDecimal(normal);
    	             Number num = getValueOf(b, type);
    	             if((b.compareTo(new BigDecimal(num.toString()))) ==0)
    	             {
    	            	 ppp.setIndex(0);
    	            	 numDR =dfc.parse(normal,ppp); 
    	            	 if(ppp.getIndex() ==0) throw new gParseException(1, text, ppp.getErrorIndex());
    	             }
    	             else
    	            	 throw new gParseException(6, text, 0);
    	         }
    	         catch(NumberFormatException nfe)
    	         {
		    		// Reached when the built string is not a valid BigDecimal, for example when
		    		// the text held no digits ("-" yields "-."); the same parse then consumes
		    		// nothing and code 100 is thrown.
		    		numDR =dfc.parse(normal,ppp); 
		    		if(ppp.getIndex() ==0) throw new gParseException(100, text, ppp.getErrorIndex());
    	         }
    		}

            return numDR;
        } catch (NumberFormatException e) {
	    throw new gParseException(100, text, 0);
        }
        catch (gParseException e) {
	    // Rethrown unchanged so the specific code reaches the caller instead of being replaced by
	    // the generic 100 of the other handlers.
	    throw e;
        }
        catch (ParseException e) {
	    throw new gParseException(100, text, 0);
        }
    }
    
    private static boolean checkForOverFlow(String str,int type)
    {
    	// TODO : need to code
    	return true;
    }
    // This method formats a float to a string, based on
    // the numeric cases of the float.
    public static String formatFloat(Float x,Locale l) throws gParseException
    {
	ProcessorValues pv;
	try {
	    pv=new ProcessorValues(l);
	} catch (IllegalArgumentException iae) {
		throw new gParseException(100, x.toString(), 0); //should never get here.
	}	
        // NaN case
        if (Float.isNaN(x.floatValue())==true)
            return "\uFFFD";

        // in case of infinite
        if (x.floatValue()==Float.POSITIVE_INFINITY || x.floatValue()==Float.NEGATIVE_INFINITY)
            return "\u221E";

        // Rebuilds the magnitude from the IEEE 754 bit fields; the sign is handled separately
        // through the locale's affixes.
        float y=x.floatValue();

        // The int shift is arithmetic, so a set sign bit gives -1 rather than 0 and selects the
        // negative affixes; -0.0f is therefore formatted with the negative prefix.
        long sign = (long)((Float.floatToIntBits(y)) >> 31) == 0 ? 1 : -1;

        long fVal=Float.floatToIntBits(y);

        // The low 23 bits are the stored fraction and the next 8 bits are the biased exponent.
        long mantissaFloat = (fVal) & (((1L<<23)-1));
        long exponentFloat = ((fVal) >> 23) & ((1L<<8)-1);

        // A zero exponent field marks a subnormal number, which has no implicit leading bit; the
        // left shift gives mantissa times 2^-149 once 150 is subtracted.
        if (exponentFloat==0x00){
            mantissaFloat <<= 1;
        }
        else {
            // The leading fraction number will be '1'
            mantissaFloat |= (1L<<23);
        }
        // 150 is the exponent bias 127 plus the 23 fraction bits. Example: 1.5f has field 127 and
        // fraction 0x400000; with the implicit bit the mantissa is 12582912, the exponent is -23,
        // and 12582912 * 2^-23 = 1.5.
        exponentFloat -= 150;
        // The exponent was stored with offset notation, so actual exp will be
        // calculated by subtracting offset

        boolean flag=true;
        if (exponentFloat<0){
            flag = !flag;
            exponentFloat=-exponentFloat;
        }
        double expVal=1.0;
        for (int i=0; i<exponentFloat; i++){
            if (flag)
                expVal *=2;
            else
                expVal /=2;
        }
        // The product is non-negative, so Float.toString adds no minus sign, though it may add an
        // 'E' exponent for large or small values.
        double numFlo=mantissaFloat * expVal;
        StringBuffer sb=new StringBuffer();
        float numberFloat=(float)numFlo;
        sb.append(numberFloat);

        if (sign>0) {
            sb.insert(0, pv.POS_PREFIX);
            sb.insert(sb.length(), pv.POS_SUFFIX);
        }
        else {
            sb.insert(0, pv.NEG_PREFIX);
            sb.insert(sb.length(), pv.NEG_SUFFIX);
        }
        // Every '.' in the buffer, including any inside the affixes, is replaced by the locale's
        // decimal separator.
        for (int i=0; i<sb.length(); i++) {
            if (sb.charAt(i)=='.') {
                sb.deleteCharAt(i);
                sb.insert(i, pv.DEC_SEP);
            }
        }
        return sb.toString();
    }

    // This method formats a double to a string, based on
    // the numeric cases of the double.
    public static String formatDouble(Double x,Locale l) throws gParseException
    {
	ProcessorValues pv;
	try {
	    pv=new ProcessorValues(l);
	} catch (IllegalArgumentException iae) {
		System.out.println("boo");
		 throw new gParseException(100, x.toString(), 0); //should never get here.
	}

        // NaN case
        if (Double.isNaN(x.doubleValue()))
            return "\uFFFD";   //Unicode char for error: "[FFFD REPLACEMENT CHARACTER]"

        // in case of infinite
        if (x.doubleValue()==Double.POSITIVE_INFINITY ||
            x.doubleValue()==Double.NEGATIVE_INFINITY)
            return "\u221E"; //Unicode char for error: "[221E INFINITY]"

	// signum of the exact decimal expansion chooses the affixes; negatives are written through
	// their absolute value so Double.toString adds no minus sign of its own.
	BigDecimal bxd=new BigDecimal(x.doubleValue());
	int sign=bxd.signum();
	int scale=bxd.scale();

	//bigDecimal().signum() is -1 for negatives, 0 for
	//zero, and 1 for positive.

        StringBuffer sb=new StringBuffer();

        if (sign>=0)  // zero and positives
            sb.append(x.doubleValue());
        else
            sb.append(bxd.abs().doubleValue());

        if (sign>=0) {
            sb.insert(0, pv.POS_PREFIX);
            sb.insert(sb.length(), pv.POS_SUFFIX);
        }
        else {
            sb.insert(0, pv.NEG_PREFIX);
            sb.insert(sb.length(), pv.NEG_SUFFIX);
        }

        for (int i=0; i<sb.length(); i++) {
            if (sb.charAt(i)=='.') {
                sb.deleteCharAt(i);
                sb.insert(i, pv.DEC_SEP);
            }
        }

        return sb.toString();
    }

    // strips the sign markers into stringBuff and returns the sign
    private static int detectSign(String original, ProcessorValues pv, StringBuffer stringBuff)
    {
	// Returns 1 or -1 and appends the text without its sign markers to stringBuff. The locale's
	// own affixes are tried before the generic "+", leading or trailing "-" and parentheses; a
	// prefix-only form must match without any suffix.
	if (original==null)
	    original="";
	String input = original.trim();
	// Prefixes, check for sign symbols
	// positive
	if (input.startsWith(pv.POS_PREFIX) && (pv.POS_SUFFIX).length()==0 &&  (pv.POS_PREFIX).length()!=0) { //if pre = +-,$, etc  without suff = ""
	    stringBuff.append(input.substring((pv.POS_PREFIX).length()));
	    return 1;
	}
	// negative
	if (input.startsWith(pv.NEG_PREFIX) && (pv.NEG_SUFFIX).length()==0 && (pv.NEG_PREFIX).length()!=0) { //if pre = +-,$, etc  without suff = ""
	    stringBuff.append(input.substring((pv.NEG_PREFIX).length()));
	    return -1;
	}
	// negative
	if (input.startsWith(pv.NEG_PREFIX) && input.endsWith(pv.NEG_SUFFIX)) { //if has valid pre & suff
	    // Prefix and suffix are both cut off: with prefix "-" and suffix "" this is reached only
	    // if the prefix-only check above did not match.
	    String trimstr=(input).substring((pv.NEG_PREFIX).length());
	    stringBuff.append(trimstr.substring(0,trimstr.length()-(pv.NEG_SUFFIX).length()));
	    return -1;
	}
	// positive
	if (input.startsWith(pv.POS_PREFIX) && input.endsWith(pv.POS_SUFFIX) && (pv.POS_PREFIX.length()+pv.POS_SUFFIX.length())!=0) { //if has valid pre & suff
	    String trimstr=(input).substring((pv.POS_PREFIX).length());
	    stringBuff.append(trimstr.substring(0,trimstr.length()-(pv.POS_SUFFIX).length()));
	    return 1;
	}
	// Whitespace-only input counts as positive and leaves the buffer empty.
	if (input.length()==0)
	    return 1;

	// if nothing else worked in detecting the sign, default signings are used.
	// positive
	if (input.startsWith("+")) {
	    stringBuff.append(input.substring(1));
	    return 1;
	}
	// negative
	if (input.startsWith("-")) {
	    stringBuff.append(input.substring(1));
	    return -1;
	}
	// negative
	if (input.endsWith("-")) {
	    // Trailing minus, as in "123.456,78-", is recognised only after every locale affix check
	    // has failed.
	    stringBuff.append(input.substring(0, input.length()-1));
	    return -1;
	}
	// negative
	if (input.startsWith("(") && input.endsWith(")")) {
	    // Accounting negatives: "(123.45)" becomes "123.45" with sign -1.
	    stringBuff.append(input.substring(1, input.length()-1));
	    return -1;
	}
	// if nothing else worked     positive
	stringBuff.append(input);
	return 1;
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * Holds the affixes, separators and grouping size of one locale; the constructor loads them
     * through initialized, so the fields reflect the last locale that loaded without error.
     */
    protected static class ProcessorValues
    {
	private DecimalFormatSymbols dfs;
	private DecimalFormat df;
	
	private String POS_PREFIX;
	private String NEG_PREFIX;
	private String POS_SUFFIX;
	private String NEG_SUFFIX;

	private char DEC_SEP;
	private char GRP_SEP;
	private char MONEY_DEC_SEP;
	private int GRP_SIZE;

	public ProcessorValues() {
	    this(Locale.getDefault());
	}

	// falls back from the full locale to language only, then the root locale, then US
	public ProcessorValues(Locale locale) throws IllegalArgumentException
        {
	    String language=locale.getLanguage();
	    String country=locale.getCountry();
	    String variant=locale.getVariant();
	    
	    Locale tmpLocale=new Locale(language, country, variant);

	    // Fallback order: drop the variant, then the country, then use the root locale, then
	    // Locale.US; if US itself fails, IllegalArgumentException is thrown, which the callers
	    // turn into code 100.
	    while (initialized(tmpLocale)==false) {
		if (variant.equals("")==false) {
		    tmpLocale=new Locale(language, country);
		    variant="";
		    }
		else if (country.equals("")==false) {
		    tmpLocale=new Locale(language, "");
		    country="";
		    }
		else if (language.equals("")==false) {
		    tmpLocale=new Locale("",  "");
		    language="";
		    } 
		else if (tmpLocale.equals(Locale.US)) {
		    throw new IllegalArgumentException();
		    }
		else {
		    tmpLocale=Locale.US;
		    }
	    }
	}

	/**
	 * Loads every field from the locale's NumberFormat as a side effect and reports false only
	 * when an IllegalArgumentException is raised.
	 */
	public boolean initialized(Locale locale)
	{
            try {
		df=(DecimalFormat)NumberFormat.getInstance(locale);
		dfs=df.getDecimalFormatSymbols();
		
		POS_PREFIX=df.getPositivePrefix();
		NEG_PREFIX=df.getNegativePrefix();
		POS_SUFFIX=df.getPositiveSuffix();
		NEG_SUFFIX=df.getNegativeSuffix();

		DEC_SEP=dfs.getDecimalSeparator();
		GRP_SEP=dfs.getGroupingSeparator();
		MONEY_DEC_SEP=dfs.getMonetaryDecimalSeparator();
		GRP_SIZE=df.getGroupingSize();
            } catch (IllegalArgumentException iae) {
		return false;
	    }

	    return true;
	}
    }

    public static void main(String[] argv)
    {
	String[] numbers={"-\uFF11\uFF12\uFF13.\uFF14\uFF15","\uFF11\uFF12\uFF13.\uFF14\uFF15", "\uFF11\uFF12\uFF13,\uFF14\uFF15", "-1'234'456,78", "-1'234'456.78", "(123.45)", "(123\u00A0456,78)", "123.456,78-", "123,456.78-", "+12345","\u0ED1\u0ED2\u0ED3\u0ED4\u0ED5","1.2345^6","1.2345E6","1,2345^6","-1,2345E6"};
	Locale[] locales={Locale.getDefault(), Locale.US, Locale.FRANCE, new Locale("de","CH"), new Locale("ja","JP"), Locale.KOREA, Locale.SIMPLIFIED_CHINESE};


	// Parses every sample string under every locale as TYPE_DOUBLE, printing either the result or
	// the error offset.
	for (int i=0; i<locales.length; i++) {
	    for (int j=0; j<numbers.length; j++) {
		try {
		    System.out.println(NumberUtils.parse(numbers[j],locales[i], NumberUtils.TYPE_DOUBLE, false)+" "+numbers[j]+" "+locales[i]);
                } catch (gParseException e)
	        {
		    System.out.println(">>>Failed on : "+encodingUtils.native2ascii(numbers[j])+" "+locales[i]+" "+e.getErrorOffset());
	        }
	    }
	    System.out.println("---- end of "+locales[i]+" ----");
	}

    }

}
