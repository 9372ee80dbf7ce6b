package com.wm.g11n.io.charset;

import com.wm.g11n.ui.DEBUG;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

/**
 * The <code>wmCharset</code> class implements charsets necessary
 * for processing of character data received from external sources.
 * <p>
 * The <code>wmCharset</code> class is an implementation of the
 * <code>Charset</code> class that makes it possible to decode and encode byte data.
 * The class provides methods to create an encoder and a decoder for the character
 * set that the object representing.
 *　<p>
 * The character set mapping file is loaded through
 * <code>CharsetData.load()</code>.
 * 
 */
public class wmCharset extends Charset
{
    ////////////////////////////////////////////////////////////////
    //                         Constants
    ////////////////////////////////////////////////////////////////

    /**
     * The prefix of the charset name.
     */
    public static final String PREFIX = "WM_";

    ////////////////////////////////////////////////////////////////
    //                      Data members
    ////////////////////////////////////////////////////////////////

    /**
     * The current character set mapping file name.
     */
    protected String m_MappingFile;

	////////////////////////////////////////////////////////////////
	//                    Constructor
	////////////////////////////////////////////////////////////////

	/**
	 * Constructs a new charset with default decoding, encoding, and 
	 * substitution methods.
	 * <p>The decoder uses a default subsititution replacement string specific
	 *   to the encoding.
	 * <p>The encoder uses a default subsititution replacement string that is
	 * encoded by this charset.
	 * <p>Here is an example of using this constructor.
	 * <pre>
	 * public static void main(String[] args) throws Exception {
	 *     wmCharset cs = new wmCharset("Shift-JIS", 
	 *     	  "charset/jp/Shift-JIS.cvt");
	 *     ByteBuffer bb = ByteBuffer.allocate(4);
	 *     bb.put((byte) 0x82);
	 *     bb.put((byte) 0xa0);
	 *     bb.put((byte) 0x82);
	 *     bb.put((byte) 0xA2);
	 *     bb.rewind();
	 *     CharsetDecoder d = cs.newDecoder();
	 *     CharBuffer cb = d.decode(bb);
	 *  }
	 * </pre>
	 *
	 *
	 * @param name the name of this charset
	 * @param mappingFileName the character set mapping file name
	 *	   (typically ends with the suffix ".cvt")
	 */
    public wmCharset(String name, String mappingFileName)
    {
        // No aliases are registered. The name must follow the Charset naming rules, or the
        // superclass throws IllegalCharsetNameException.
        super(name, null);
        m_MappingFile = mappingFileName;
	}


	////////////////////////////////////////////////////////////////
	//                         Methods
	////////////////////////////////////////////////////////////////

	/**
	 * Checks if the character used by a charset is detemined by a sequence
	 * of state transition characters.
	 * @return <code>true</code> if it is.
	 */
	public boolean isStateful() {
	    // The mapping file is loaded and a helper is built on every call. Any failure, including a
	    // missing helper class, makes the charset report false.
	    String temp_name = "";
	    try {
            CharsetData data = CharsetData.load(m_MappingFile);
            temp_name = data.getHelperClassName();
            boolean defaultname = false;
            
            // A null, empty or default helper name falls back to a helper chosen by converter
            // class. newDecoder and newEncoder apply the same rule and must stay in step with this
            // one.
            if (temp_name == null || temp_name.length() == 0 ||
                temp_name.equalsIgnoreCase("com.wm.g11n.io.charset.DefaultCharsetHelper")) defaultname = true;
            else
                 defaultname = false;
            if (defaultname) {
    	                String converterClass = data.getConverterClass();
    	                // The converter class is compared ignoring case. A null value throws here
    	                // and ends in the catch below.
    	                boolean isEbcdic = converterClass.equalsIgnoreCase("EBCDIC_STATEFUL");
    	                if (isEbcdic)
    	        					   temp_name = "com.wm.g11n.io.charset.CharsetHelperEbcdicStateful";
    	        	else
    	        	            temp_name = "com.wm.g11n.io.charset.CharsetHelperSimple";
            }
            String helperClassName=temp_name;
            DEBUG.println("wmCharset: newEncoder: helper name: " 
                          + helperClassName);
            // The named class must implement CharsetHelper and have a public no-argument
            // constructor, otherwise the catch below applies.
            Class clz = Class.forName(helperClassName);
            CharsetHelper helper = (CharsetHelper)clz.newInstance();
            helper.init(data);
            return helper.isStateful();
        }
        catch (Exception ex) {
            return false;
        }
	}
	/**
	 * Checks if this charset contains the given charset.
	 * This method always returns false
	 */
	public boolean contains(Charset cs) {
	    // Every charset, this one included, is reported as not contained.
	    return false;
	}

    /**
	 * Constructs a new decoder for this charset.
	 *
	 * <p>
	 * It is important to realize that the constructed decoder is not
	 * thread-safe. If the decoder is to be used in more than one thread,
	 * then it must be controlled through synchronization and locking.
	 * Alternatively, a separate decoder can be constructed for each thread.
	 * </p>
	 *
	 * @return A new decoder for this charset.
	 */
    public CharsetDecoder  newDecoder() {
	    // Any failure while loading the mapping or building the helper returns null, so callers
	    // must check the result.
	    try {
	        CharsetData data = CharsetData.load(m_MappingFile);
            String temp_name = data.getHelperClassName();
            String  helperClassName="";
            boolean defaultname = false;
            
	        if (temp_name == null || temp_name.length() == 0 ||
	                temp_name.equalsIgnoreCase("com.wm.g11n.io.charset.DefaultCharsetHelper")) defaultname = true;
	            else
	                 defaultname = false;
	        if (defaultname) {
	        	String converterClass = data.getConverterClass();
	        	boolean isEbcdic = converterClass.equalsIgnoreCase("EBCDIC_STATEFUL");
	        	if (isEbcdic)
				   helperClassName = "com.wm.g11n.io.charset.CharsetHelperEbcdicStateful";
				else
	                helperClassName = "com.wm.g11n.io.charset.CharsetHelperSimple";
	        }        
	        else
	            helperClassName=temp_name;
	        DEBUG.println("wmCharset: newDecoder: helper is: " 
	                      + helperClassName);
	        Class clz = Class.forName(helperClassName);
	        CharsetHelper helper = (CharsetHelper)clz.newInstance();
	        helper.init(data);
	        // Both ratios are chars per byte, derived from the byte counts per char in the mapping
	        // data. Each is raised to at least 1.0 because CharsetDecoder rejects values that are
	        // not positive.
	        int m, M;
	        float a, mx;
	        m = data.getMinBytesPerChar();
	        M = data.getMaxBytesPerChar();
	        if (M != 0) {
		        // For any M of 1 or more, 1/M is at most 1.0, so the maximum ends up 1.0. For
		        // example, M = 2 gives 0.5, which is raised to 1.0.
		        mx = 1.0F/M;
	        }
	        else {
		        mx = 1.0F;
	        }
	        if (mx < 1.0F) mx = 1.0F;
	        if (m + M != 0) {
		        // This is the inverse of the mean byte length. m = 1, M = 2 gives 2/3, about 0.67,
		        // which is raised to 1.0. m = M = 0 takes the 1.0 branch.
		        a = 2.0F/(m + M);
	        }
	        else {
		        a = 1.0F;
	        }
	        if (a < 1.0F) a = 1.0F;
	        
	        return new wmCharsetDecoder(this, helper, a, mx);
          
        }
        catch (Exception ex) {
            return null;
        }
	}
	
    /**
	 * Constructs a new encoder for this charset.
	 *
	 * <p>
	 * It is important to realize that the constructed encoder is not
	 * thread-safe. If the encoder is to be used in more than one thread,
	 * then it must be controlled through synchronization and locking.
	 * Alternatively, a separate encoder can be constructed for each thread.
	 * </p>
	 *
	 * @return A new encoder for this charset.
	 */
	public CharsetEncoder newEncoder() {
        
	    try {
            CharsetData data = CharsetData.load(m_MappingFile);
            String temp_name = data.getHelperClassName();
            String  helperClassName="";
            boolean defaultname = false;
            
            if (temp_name == null || temp_name.length() == 0 ||
                    temp_name.equalsIgnoreCase("com.wm.g11n.io.charset.DefaultCharsetHelper")) defaultname = true;
                else
                     defaultname = false;
            if (defaultname) {
            	String converterClass = data.getConverterClass();
            	boolean isEbcdic = converterClass.equalsIgnoreCase("EBCDIC_STATEFUL");
            	if (isEbcdic)
    					   helperClassName = "com.wm.g11n.io.charset.CharsetHelperEbcdicStateful";
    			else
                        helperClassName = "com.wm.g11n.io.charset.CharsetHelperSimple";
            }        
            else
               helperClassName=temp_name;
            DEBUG.println("wmCharset: newEncoder: helper name: " 
                          + helperClassName);
            Class clz = Class.forName(helperClassName);
            CharsetHelper helper = (CharsetHelper)clz.newInstance();
            helper.init(data);
            // Integer division truncates the average byte length: m = 1, M = 2 gives 1, and m = 1,
            // M = 3 gives 2.
            int m, M, a;
            m = data.getMinBytesPerChar();
            M = data.getMaxBytesPerChar();
            a = (m + M)/2;
            // M is passed as the maximum bytes per char, and the mapping's substitution sequence
            // is passed as the replacement.
            return new wmCharsetEncoder(this, helper, (float)a, M,
                                      data.getSubstitutionSeq());
        } catch (Exception ex) {
            // Unlike newDecoder, a failure here is logged with its stack trace before null is
            // returned.
            DEBUG.println("wmCharset: newEncoder: exception fired.");
            ex.printStackTrace();
            return null;
        } 
	}
}
