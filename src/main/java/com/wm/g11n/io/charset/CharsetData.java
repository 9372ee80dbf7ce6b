/*
 * Reads a binary charset mapping file, named by a file: or jar: URL, into one object. The object
 * holds the header values, the decode state table, the encode map and, from version 2 on, a helper
 * class name and N-to-M mappings. load reads the stream strictly front to back, so each read
 * depends on the one before it. The last loaded object sits in a single-entry cache keyed by the
 * URL string. Callers get a fresh DecodeStateTable from it each time.
 */
package com.wm.g11n.io.charset;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;

public class CharsetData {
    /**
     * Read from the first byte of the file; 2 or more means a helper name and an N-to-M section
     * follow the encode map.
     */
    protected  int m_Version;
   
    protected int m_MinBytePerChar;
    protected byte m_MaxBytePerChar;
    protected String m_EncodingFamily;
    protected String m_ConverterClass;
    protected byte [] m_SubstitutionSequence;
    
    protected DecodeStateTable m_DecodeStateTable = null;
    protected EncodeMap m_EncodeMap = null;
    protected String helperClassName;
    /**
     * Stays null unless the file is version 2 or later with a mapping count above zero.
     */
    protected NtoMMap m_NtoMMappings;
    
    public static final String SBCS = "SBCS";
    public static final String MBCS = "MBCS";
    public static final String DBCS = "DBCS";
    public static final String EBCDIC_STATEFUL = "EBCDIC_STATEFUL";
    
    /**
     * Holds the last URL string and its loaded data as one pair, replaced through a single
     * volatile write, so a reader never sees the name from one load with the data of another.
     */
    private static volatile Object[] cache = null;
    
    private static CharsetData cache(String mappingFile, CharsetData data) {
    	cache = new Object[] {mappingFile, data};
    	return data;
    }
    
    /**
     * A four-byte big-endian count comes first and then that many bytes; readIntArray and
     * readCharArray use the same prefix layout.
     */
    public static byte[] readByteArray(DataInputStream d) throws IOException {
    	int count = d.readInt();
    	
        byte[] b = new byte[count];
        
        for (int i = 0; i < count; i++) {
            b[i] = d.readByte();
        }
        return b;
    }
    
    public final static int[] readIntArray(DataInputStream d) throws IOException {
    	int count = d.readInt();
    	int[] i = new int[count];

    	for (int j = 0; j < count; j++) {
    	    i[j] = d.readInt();
    	}    	
    	return i;
    }
    
    public final static char[] readCharArray(DataInputStream d) throws IOException {
    	int count = d.readInt();
    	char[] c = new char[count];
        	
    	for (int i = 0; i < count; i++) {
    	    c[i] = d.readChar();
    	}
    	return c;
    }
    
    /**
     * The length prefix is a single byte read as signed, so a stored string holds at most 127
     * bytes.
     */
    public final static String readASCIIString(DataInputStream d) throws IOException {
    	int len = (int) d.readByte();
    	byte[] sb = new byte[len];
    	
    	d.read(sb);
    	return new String(sb, "ASCII");
    }
    
    /**
     * Each character is stored as a four-byte int and narrowed to a char, so only its low 16 bits
     * are kept.
     */
    public final static String readUnicodeString(DataInputStream d) throws IOException {
    	int len = (int) d.readByte();
    	char[] sb = new char[len];
    	
    	for (int i = 0; i < len; i++) {
    		sb[i] = (char) d.readInt();
    	}
    	return new String(sb);
    }
    
	public static CharsetData load(String mappingFile) throws IOException {
	    // set up I/O streams
	    URL url = new URL(mappingFile);
	    InputStream in = null;
	    DataInputStream dataIn = null;
	    BufferedInputStream bufferedIn = null;
	    
	    // The URL above is parsed before this check, so even a cached name must be well-formed.
	    // Copying the volatile field into a local keeps the name and the data from the same pair.
	    Object[] cached = cache;
		if (cached != null) {
			if (cached[0].equals(mappingFile)) {
				return (CharsetData) cached[1];	
			}
		}
		
	    if(url.getProtocol().equals("file"))
		    in = new FileInputStream(url.getPath());
    
	    else if(url.getProtocol().equals("jar")){
		    JarURLConnection jarConn = (JarURLConnection)url.openConnection();
		    in = (jarConn.getJarFile()).getInputStream(jarConn.getJarEntry());
	    }
	    
	    bufferedIn = new BufferedInputStream(in);
	    dataIn = new DataInputStream(bufferedIn);

	    CharsetData ccd = new CharsetData();
	    try {

	    // The encode map needs the maximum bytes per char to read its own data, so that value must
	    // be read first.
	    ccd.m_Version = (int) dataIn.readByte();
	    ccd.m_MinBytePerChar = (int) dataIn.readByte(); 
	    ccd.m_MaxBytePerChar = dataIn.readByte(); 
	    ccd.m_SubstitutionSequence = readByteArray(dataIn); 
	    ccd.m_ConverterClass = readASCIIString(dataIn); 
	    
	    ccd.m_EncodingFamily = readASCIIString(dataIn); 
	    ccd.m_DecodeStateTable = new DecodeStateTable(dataIn); 
	    ccd.m_EncodeMap = new EncodeMap(ccd.m_MaxBytePerChar,dataIn); 
	    
	    if (ccd.m_Version >= 2) {
	    	ccd.helperClassName = fixHelperName(readASCIIString(dataIn)); // remove quotes if present
	    	
	    	int count = dataIn.readInt();
	    	
	    	for (int i = 0; i < count; i++) {
	    		if (ccd.m_NtoMMappings == null) {
					ccd.m_NtoMMappings = new NtoMMap();
				}
	    		String u = readUnicodeString(dataIn);
	    		byte[] k = readByteArray(dataIn);
		    	// Priority sets the direction. 0 goes to both the N-to-M encode map and the decode
		    	// table, 1 only to the encoder, 3 only to the decoder, and 2 to neither. The byte
		    	// is signed, so 0x80 and above count as negative and reach the encoder too.
		    	Byte priority = Byte.valueOf(dataIn.readByte());
		    	
		    	// The entry's bytes have already been read, so skipping it here keeps the stream
		    	// aligned with the next entry.
		    	if (u == null || u.length() <= 0) continue;
	
				if (priority.byteValue() <= 0x01) {
					ccd.m_NtoMMappings.add(u, k);
				}
	
		    	if (priority.byteValue() == 0x00 || priority.byteValue() == 0x03) {
		    		ccd.m_DecodeStateTable.addMultiCharValues(k, u);
		    	}
	    	}
	    } else {
	    	ccd.helperClassName = null;
	    }
	    } finally {
	    	dataIn.close(); // closes the file or jar entry stream under it
	    }
	    // Only a fully read file reaches the cache; an exception earlier leaves the previous entry
	    // in place.
	    return cache(mappingFile, ccd);
	}

    /**
     * A table of its own for each caller: the loaded data may be shared through the cache, but
     * the decode state must not be.
     */
    public DecodeStateTable getDecodeStateTable() {
        return new DecodeStateTable(m_DecodeStateTable);
    }
    
    public EncodeMap getEncodeMap() {
        return m_EncodeMap;
    }
    
    public NtoMMap getNtoMMap () {
    	return m_NtoMMappings;
    }
    
    public int getVersion() {
    	return m_Version;
    }
    public int getMinBytesPerChar() {
        return m_MinBytePerChar;
    }
    public int getMaxBytesPerChar() {
    	// A stateful EBCDIC char can take a shift byte, two data bytes and a closing shift byte,
    	// hence 4.
    	if (m_ConverterClass.equalsIgnoreCase(EBCDIC_STATEFUL)) {
    		return 4;
    	}
    	// ISO-2022-JP: the escape into JIS X 0208, two data bytes and the escape back to ASCII.
    	if (getHelperClassName().endsWith("Iso2022JPCharsetHelper")) {
    		return 8;
    	}
        return m_MaxBytePerChar;
    }
   public String getConverterClass() {
        return m_ConverterClass;
    }
   
    public String getEncodingFamily() {
        return m_EncodingFamily;
    }

    public byte[] getSubstitutionSeq() {
        return m_SubstitutionSequence;
    }
    
    /**
     * A non-empty name from the file wins; otherwise the converter class picks one of two helpers.
     * The result is never null.
     */
    public String getHelperClassName() {
    	if (helperClassName != null && helperClassName.length() != 0) {
    		return helperClassName;
    	}
    	if (m_ConverterClass.equalsIgnoreCase(EBCDIC_STATEFUL)) {
    		return "com.wm.g11n.io.charset.CharsetHelperEbcdicStateful"; 
    	}
    	return "com.wm.g11n.io.charset.CharsetHelperSimple";
    }
    
    /**
     * Each byte becomes 0x plus two upper-case hex digits and a space, so {0x0A, (byte)0xFF} gives
     * "0x0A 0xFF ".
     */
    protected static String bytes2ASCII (byte[] b) {
    	StringBuffer bu = new StringBuffer();
    	
    	for (int i = 0; i < b.length; i++) {
    		bu.append("0x");
    		String s = Integer.toHexString((b[i] & 0xff)).toUpperCase();
    		
    		for (int j = 2; j > s.length(); j--) {
    			bu.append('0');
    		}
    		bu.append(s+" ");
    	}
    	
    	return bu.toString();
    }
    
    protected static String native2ASCII (String b) {
    	StringBuffer bu = new StringBuffer();
    	
    	for (int i = 0; i < b.length(); i++) {
    		char c = b.charAt(i);
    		bu.append("\\u");
    		String s = Integer.toHexString(c).toUpperCase();
    		
    		for (int j = 4; j > s.length(); j--) {
    			bu.append('0');
    		}
    		bu.append(s);
    	}
    	
    	return bu.toString();
    }
    
    /**
     * Strips at most one leading and one trailing double quote. "\"moo\"" gives moo and
     * "\"goobers" gives goobers, while a lone quote or two quotes give an empty string.
     */
    protected static String fixHelperName(String c) {
    	if (c == null || c.length() == 0) {
    		return c;
    	}
    	int start = 0;
    	int end = c.length();

    	if (c.charAt(start) == '"') start++;
    	if (c.charAt(end-1) == '"') end--;

    	if (end <= start) {
    		return "";
    	}
    	return c.substring(start, end);
    }
    
	public static void main(String[] args) {
		System.out.println(fixHelperName("\"moo\""));
		System.out.println(fixHelperName("\"\""));
		System.out.println(fixHelperName("\"goobers"));
		
		try {
			load("file:c:\\ws\\global\\build\\data\\mappings\\ibm-1390_p110-2003.wmb");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
