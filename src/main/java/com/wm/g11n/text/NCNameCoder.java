package com.wm.g11n.text;

import com.wm.g11n.ui.DEBUG;
import com.wm.g11n.util.data.CCIData;
import com.wm.g11n.util.encodingUtils;

import java.text.StringCharacterIterator;

/**
 * Class to validate and (en/de)code a string to meet the 
 * lexical requirements for an NCName.
 * <P>The escaping scheme uses _xHHHH_ (or _xHHHHHH_ for characters
 * outside the BMP) to escape chars not allowed in an NCName.</P>
 * <P>An '_' can be transmitted as is ONLY if it is not
 * followed by an x or X.</P>
 */
public class
NCNameCoder
{
  private final static char[] head_exceptions = {
                    '\u03D0', '\u03D1', '\u03D2', '\u03D5', '\u03D6', '\u03F0', '\u03F1',
                    '\u03F2', '\u0675', '\u0676', '\u0677', '\u0678', '\u0E33', '\u0EB3',
                    '\u0F77', '\u0F79', '\u1E9A', '\u212E'};
  private final static char[] base_exceptions = {'\u0387', '\u06DD', '\u06DE'};

  public static boolean bodyChar( char testchar ) {
    if (testchar == 0x003A) {  // Colon
      return false;
    }
    // No character from U+F900 upward is accepted.
    if ( testchar >= 0xF900 ) {
      return false;
    }
    if (headChar( testchar )) {
      return true;
    }
    if ((testchar == 0x002E) ||           // Period
      (testchar == 0x002D) ||           // Hyphen
      (testchar == 0x00B7)) {    // Middle Dot
      return true;
    }
    int type = Character.getType(testchar);
    DEBUG.println("NCNameCoder: bodyChar: char "+Integer.toHexString(testchar)+" type "+type);
    if ((type == Character.NON_SPACING_MARK)
      || (type == Character.COMBINING_SPACING_MARK)
      || (type == Character.DECIMAL_DIGIT_NUMBER)
      || (type == Character.CONNECTOR_PUNCTUATION)
      ) {
      return true;
    }
    String str = new String(base_exceptions);
    if (str.indexOf(testchar) != -1) {
      return true;
    }
    return false;
  }

  public static boolean headChar( char testchar ) {
    boolean is_letter = false;
    if (testchar == 0x005F) { // Underscore
      return true;
    }
    if (testchar == 0x003A) {  // Colon
      return false;
    }
    if (testchar >= 0x20DD && testchar <= 0x20E0)
    {
      return false;
    }
    if (testchar >= 0xF900) {
      return false;
    }
    if (Character.isLetter(testchar) | Character.getType(testchar) == Character.LETTER_NUMBER) {
      is_letter = true;
    }
    
    // A norm value above 1 rejects the character even if it is a letter or listed in
    // head_exceptions.
    int norm = CCIData.getNormValue (testchar);
    
    if (norm > 1)
      return false;
    
		String str = new String(head_exceptions);
		if (str.indexOf(testchar) != -1) {
			return true;
		}
		return is_letter;
  }

	/** validate - check that string is, as is, an NCName.
	 * @return true if valid, false if not.
	 */
	public static boolean validate(String name) {
		DEBUG.println("NCNameCoder: validate: "+name+" = "+encode(name));
		// A name is valid exactly when encoding leaves it unchanged.
		return encode(name).equals(name);
	}

	/** encode - convert arbitrary string to an NCName, escaping as _xHHHH_
	 * as necessary.
	 */
	public static String encode(String name) {
		if( name == null ) {
			return null;
		}
		int name_len = name.length();
		if( name_len == 0 ) {
			return name;
		}
		StringBuffer fixed = new StringBuffer( );
		char thischar;
		StringCharacterIterator sci = new StringCharacterIterator( name );
		thischar = sci.first( );
		int surrogate_val = 0;
		boolean in_surrogate = false;
		boolean new_one = true;
		while( thischar != StringCharacterIterator.DONE ) {
			// An '_' before x or X becomes "_x005F_", so "Hello_xorld" encodes to
			// "Hello_x005F_xorld" and decodes back to "_x". The x itself is then handled by the
			// code below as a body character.
			if( thischar == 0x005F ) {  // an '_' followed by x or X gets the '_' escaped
				fixed.append( thischar );
				thischar = sci.next( );
				new_one = false;
				if( thischar == StringCharacterIterator.DONE ) {
					break;
				}
				if( (thischar == 0x0078) // lower case x
					|| (thischar == 0x0058) ) { // upper case X
					fixed.append( "x005F_" );
				}
				else if( thischar == 0x005F ) { // this '_' gets the same check
					continue;
				}
			}
			if (((thischar >= 0xD800) && (thischar <= 0xDFFF))) {
				// High surrogate is 0xD800-0xDBFF
				// Low surrogate is  0xDC00-0xDFFF
				// A pair is escaped as one 6 digit code point
				if (((thischar > 0xD7FF) && (thischar < 0xDC00))) {
					DEBUG.println("NCNameCoder: encode: found lead surrogate");
					in_surrogate = true;
					surrogate_val = thischar;
				} else {
					if( in_surrogate ) {
						DEBUG.println("NCNameCoder: encode: inSurrogate with "+Integer.toHexString(thischar)+ " " + Integer.toHexString(surrogate_val));
						// A lead and trail pair combine into one code point. D800 DC00 gives
						// 0x10000, written as "_x010000_".
						surrogate_val = (1<<16)+((surrogate_val-0xD800)<<10)+(thischar-0xDC00); 
						String fullval = "000000"+Integer.toHexString( surrogate_val );
						fixed.append( "_x"+fullval.substring(fullval.length()-6)+"_");
						in_surrogate = false;
						surrogate_val = 0;
					}
					else {
						// A trail surrogate with no lead before it is copied unescaped.
						fixed.append( thischar );
					}
				}
			}
			else {
				if( in_surrogate ) {
					// a lead surrogate without a trailing one is escaped on its own
					String fullval = "0000"+Integer.toHexString( surrogate_val );
					fixed.append( "_x"+fullval.substring(fullval.length()-4)+"_");
					in_surrogate = false;
					surrogate_val = 0;
				}

				if( (new_one == false && bodyChar( thischar )) ) {
					fixed.append( thischar );
				}
				else if( (new_one == true && headChar( thischar )) ) {
					fixed.append( thischar );
				}
				else {
					// Disallowed characters become four hex digits, for example a space becomes
					// "_x0020_".
					String fullval = "0000"+Integer.toHexString( thischar );
					fixed.append( "_x"+fullval.substring(fullval.length()-4)+"_");
				}
			}
			thischar = sci.next( );      
			new_one = false;
		}

		// names must not start with "xml" in any case
		if( name_len >= 3 ) {
			if( name.toUpperCase( ).startsWith( "XML" ) ) {
				char first_x = name.charAt( 0 );
				if( first_x == 0x078 ) { // x
					fixed.replace( 0, 1, "_x0078_" );
				}
				else { // X
					fixed.replace( 0, 1, "_x0058_" );
				}
			}
		}
		return fixed.toString( );
	}

	//
	// Decodes each _x xxxx _ sequence of the given StringBuffer in one pass:
	// decoded characters are not scanned again.
	//
	// Returns true if any sequence was decoded.
	public static boolean unescapeNext( StringBuffer target ) {
		if( target == null ) {
			return false;
		}
		if( target.length( ) == 0 ) {
			return false;
		}
		String temp = target.toString( );
		int startoffile = temp.indexOf( "_x" );
		if( startoffile == -1 ) {
			return false;
		}
		int shift = 0; // chars removed so far: temp offset - shift = target offset
		while( startoffile != -1 ) {
			// Fewer than 5 characters from "_x" onward cannot hold an escape.
			if( (temp.length( ) - startoffile) < 5 ) {
				break;
			}
			int endoffile = temp.indexOf( "_", startoffile+1 );
			if( endoffile == -1 ) {
				break;
			}
			if( (endoffile-startoffile == 6)
				|| (endoffile-startoffile == 8) ) {
				String raw_rep = temp.substring( startoffile+2, endoffile );
				int unescaped = -1;
				try {
					unescaped = Integer.parseInt( raw_rep, 16 );
					if( unescaped > 0xFFFF ) {
						// split the code point into a surrogate pair
						char ch[] = new char[2];
						// Code points above U+FFFF become a surrogate pair. For example, 0x11234
						// becomes D804 DE34.
						ch[0] = (char)(0xD800 + ((unescaped - 0x10000) >> 10));
						ch[1] = (char)(0xDC00 + (unescaped  & 0x3FF));
						target.replace( startoffile-shift, endoffile+1-shift, new String( ch ) );
						shift += endoffile-1-startoffile;
					}
					else if( unescaped >= 0 ) {
						target.delete( startoffile-shift, endoffile+1-shift );
						target.insert( startoffile-shift, (char)unescaped );
						shift += endoffile-startoffile;
					}
					// the next escape starts after this one's closing '_'
					startoffile = temp.indexOf( "_x", unescaped >= 0 ? endoffile+1 : startoffile+1 );
				}
				catch( NumberFormatException ex ) {
					// Non-hex content is left as is, so "a_x003s_b" stays unchanged.
					startoffile = temp.indexOf( "_x", startoffile+1 );
          DEBUG.println("moving to "+startoffile);
				}
			}
			else {
				startoffile = temp.indexOf( "_x", startoffile+1 );
			}
		}
    return shift > 0;
  }

	/** decode - convert encoded string to original string
	 */
	public static String decode( String name ) {
		if( name == null ) {
			return null;
		}
		if( name.length( ) == 0 ) {
			return name;
		}
		// Without "_x" there is nothing to decode.
		if( name.indexOf( "_x" ) == -1 ) {
			return name;
		}
		StringBuffer decoded = new StringBuffer( name );
		unescapeNext( decoded );
		return decoded.toString( );
	}

	/** recode - encode a string and decode the result again.
	 */
	protected static String recode( String name ) {
		return decode( encode( name ) );
	}

	public static void main( String args[] ) {
		System.out.println( encode( "Hello world" ) );
		System.out.println( encode( "Hello_xorld" ) );
		System.out.println( encode( "Helloworld_" ) );
		System.out.println( encode( "x" ) );
		System.out.println( encode( "xml" ) );
		System.out.println( encode( "x-ml" ) );

		System.out.println( "------------" );

		System.out.println( decode( "Hello world" ) );
		System.out.println( decode( "Hello_xorld" ) );
		System.out.println( decode( "Helloworld_" ) );
		System.out.println( decode( "x" ) );
		System.out.println( decode( "xml" ) );
		System.out.println( decode( "x-ml" ) );
		System.out.println( decode( "Hello_x0020_world" ) );
		System.out.println( decode( "Hello_x005F_xorld" ) );
		System.out.println( decode( "_x005F_xml" ) );

		System.out.println( "----recode----" );
		System.out.println( recode( "Hello world" ) );
		System.out.println( recode( "Hello_xorld" ) );
		System.out.println( recode( "Helloworld_" ) );
		System.out.println( recode( "x" ) );
		System.out.println( recode( "xml" ) );
		System.out.println( recode( "x-ml" ) );
    
    System.out.println(encode("\uD800\uDC00"));
    System.out.println(encodingUtils.native2ascii(recode("\uD800\uDC00"), true));
    
    System.out.println(encode("\uD800\uDC00"));
    System.out.println(decode("_x010000_"));
    System.out.println(decode("_x011234_abcabc"));
    System.out.println(decode("a_x003s_b"));
    System.out.println(encode("<moobar>"));
    System.out.println(recode("<moobar>"));
    System.out.println(recode("arg0"));
    System.out.println(encode("arg0"));
  }
}
