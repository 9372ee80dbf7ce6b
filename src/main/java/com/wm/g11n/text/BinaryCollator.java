/*
 * Compares strings by their UTF-16 code units, either exactly or case folded, as a wmCollator
 * whose only setting is the property "case" with the values "sensitive" and "insensitive". One
 * boolean flag holds that setting. compare, equals, getCollationKey and the string forms read it,
 * and setProperty and the parsing factory getInstanceImpl write it. toString writes
 * "binary;;1;case=..." and toStringNoLocale writes "binary;case=...". getInstanceImpl reads both
 * forms and also a bare legacy value. Display names come from the bundle named in m_ResName for
 * the requested locale, and the stored locale never changes how strings compare.
 */
package com.wm.g11n.text;

import com.wm.g11n.util.wmResourceBundleLoader;

import java.text.CollationKey;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

public class BinaryCollator extends wmCollator
{
    //  ---------------------------------------------------------------
    //      Members
    //  ---------------------------------------------------------------
    private final int       m_Version = 1;
    /**
     * Bundle holding "DisplayName", "displayNamePattern" and one display name per property value;
     * each display-name method loads it for the locale it is given.
     */
    private final String    m_ResName = "com.wm.g11n.resources.BinaryCollatorDisplayNames";
    public static final String      wmCASE    = "case";
    public static final String      wmINSENSITIVE
                                              = "insensitive";
    public static final String      wmSENSITIVE
                                              = "sensitive";
    public static final String      wmBINARYCOLLATORID
                                              = "binary";
    
    // valid properties must be added to this hashtable.
    // the key is the property name.
    // the value is a Vector of Strings containing
    // valid property values.
    private static Hashtable        m_AvailableProperties;
    /**
     * Registers the single property "case" with its two values; getDisplayName calls getProperty
     * for every key here, so a property added to this table also needs handling in getProperty and
     * setProperty, or those calls throw.
     */
    static
    {
        Vector      v = new Vector();

        v.add(wmINSENSITIVE);
        v.add(wmSENSITIVE);
        m_AvailableProperties = new Hashtable();
        m_AvailableProperties.put(wmCASE,v);       
    }
        
    
    
    // m_CaseSensitive - describes whether this collator
    // is case insensitive or not
    private boolean         m_CaseSensitive = true;
    
    /**
     * Starts as the empty locale; setLocale replaces it as given and only getLocale reads it.
     */
    private Locale          m_Locale = new Locale("","");   // not locale sensitive
    
    //  ---------------------------------------------------------------
    //      
    //      Constructor(s)
    //
    //  ---------------------------------------------------------------
    public BinaryCollator()
    {
        super();
    } // BinaryCollator(constructor)
    
    
    //  ---------------------------------------------------------------
    //      
    //      Super Class Implemented Methods
    //
    //  ---------------------------------------------------------------
    public String getIDDisplayName()
    {
        return( getIDDisplayName( Locale.getDefault() ) ); 
    }
    
    public String getIDDisplayName( Locale locale )
    {
        ResourceBundle      rb = wmResourceBundleLoader.getBundle( m_ResName, locale );
        StringBuffer        sb = new StringBuffer();
        
        // The result is the bundle's "DisplayName" entry alone; the case setting is added only by
        // getDisplayName.
        sb.append( rb.getString( "DisplayName" ) );
        
        return( sb.toString() );
    }
    
    public int getVersion()
    {
        return m_Version;
    }
    
    public Enumeration getAvailableProperties()
    {
        return( m_AvailableProperties.keys() );
    }
    
    public Enumeration getAvailableValues( String property )
    {
        // An unknown property name gives null rather than an empty enumeration, so callers must
        // check before iterating.
        Vector      v = (Vector) m_AvailableProperties.get(property);
        
        if(v != null)
            return( v.elements() ); 
        else
            return( null );      
    }
    
    public String getPropValueDisplayName( String propValue, Locale locale )
    {
        ResourceBundle      rb = wmResourceBundleLoader.getBundle( m_ResName, locale );
        
        // The value itself, such as "sensitive", is the bundle key; a value with no entry makes
        // getString throw MissingResourceException.
        return( rb.getString( propValue ) );
    }
    
    public int compare(String source, String target)
    {
        // Orders by UTF-16 code units, so "B" sorts before "a"; when insensitive each character
        // pair is folded first, so "a" and "A" compare equal.
        if( m_CaseSensitive )
            return( source.compareTo( target ) );
        else
            return( source.compareToIgnoreCase( target ) );
    }
    
    public int compare(Object source, Object target)
    {
        // Objects are compared through their toString forms, so a null argument throws
        // NullPointerException.
        return( compare( source.toString(), target.toString() ) );
    }
    
    public boolean equals(String source, String target)
    {
        if( !m_CaseSensitive )
            return( source.equalsIgnoreCase( target ) );
        else
            return( source.equals( target ) );
    }
    
    public boolean equals(Object source, Object target)
    {
        String      s = source.toString();
        String      t = target.toString();
        
        if( s == null || t == null )
        {
            return( false );
        }
        
        if( !m_CaseSensitive )
            return( s.equalsIgnoreCase( t ) );
        else
            return( s.equals( t ) );
    }
    
    public static wmCollator getInstanceImpl(String str)
    {
        BinaryCollator    coll = new BinaryCollator();

        // Make this method tolerate the legacy representation of Binary
        // collators, ie. "sensitive" and "insensitive" w/o any ID, type,
        // version or Locale attributes.

        if (str.indexOf(";") < 0)
        {
          // Without ';' the string is a legacy bare value: anything not containing the lowercase
          // text "insensitive" becomes case sensitive, so "binary" alone gives a sensitive
          // collator and "insensitive" an insensitive one.
          if (str.indexOf(wmINSENSITIVE) < 0)
            coll.setProperty(wmCASE, wmSENSITIVE);
          else
            coll.setProperty(wmCASE, wmINSENSITIVE);
          return coll;
        }
        
        // The string is lowercased before parsing, so "BINARY;;1;CASE=Insensitive" is accepted.
        // StringTokenizer drops empty fields: "binary;;1;case=sensitive" yields "binary", "1" and
        // "case=sensitive", so the version falls into the skipped slot. In the form of
        // toStringNoLocale, "binary;case=insensitive", that slot already holds a property.
        StringTokenizer     st = new StringTokenizer( str.toLowerCase(), ";" );
        // Counts the non-empty fields seen so far, which decides the role of the next field.
        int                 i = 0;
        
        while( st.hasMoreTokens() )
        {
            String      s = st.nextToken();
            switch( i++ )
            {
            case 0:     //  type = binary
                // Field 0 must be "binary" after lowercasing, otherwise IllegalArgumentException.
                if( !s.equals(wmBINARYCOLLATORID) )
                    throw new IllegalArgumentException();
                break;
                
            case 1:     //  second field is skipped unless it is a property
                // A field 1 that contains '=' has no break, so it falls into default and is
                // applied as a property; without '=' it is the skipped version field.
                if( s.indexOf("=") == -1 )
                    break;
                
            default:    //  Property = PropValue
                // The split is at the first '=', so "case=in=x" asks setProperty for "in=x" and
                // throws, as does any field without '='.
                int     separatorPos = s.indexOf("=");
                if( separatorPos != -1 )
                    coll.setProperty( s.substring(0,separatorPos), s.substring(separatorPos+1) );
                else
                    throw new IllegalArgumentException();
            }
        }
        
        return coll;
        
    } // getInstance
    
    public wmCollator getInstance()
    {
        // Returns a fresh case-sensitive collator with the empty locale; this object's own case
        // setting is not carried over.
        return( new BinaryCollator() );
    }
    
    public wmCollator getInstance( Locale loc )
    {
        // Only the locale is set; case sensitivity stays at its default, sensitive.
        wmCollator        coll = new BinaryCollator();

        coll.setLocale(loc);

        return coll;
        
    } // getInstance
    
    public static wmCollator getInstanceImpl(String collatorStr, String locale)
    {
        // The locale parsed from the tag is set after building, so it replaces whatever locale the
        // built collator had.
        wmCollator        coll = getInstance(collatorStr);

        coll.setLocale(parseLocale(locale));

        return coll;
    }
    
    
    public String getDisplayName( Locale locale )
    {
        ResourceBundle      rb = wmResourceBundleLoader.getBundle( m_ResName, locale );
        
        StringBuffer        sb = new StringBuffer();
        
        int                 propertyNumber = 0;
        
        // Appends the display name of each property's current value with no separator; with "case"
        // the only property, this is a single name, such as the one stored under "sensitive".
        for( Enumeration e = getAvailableProperties();
                            e.hasMoreElements(); )
        {
            sb.append( getPropValueDisplayName( getProperty( (String) e.nextElement() ), locale ) );
        }
        
        // displayNamePattern receives the type's display name as {0} and the value names as {1}.
        Object []      pattArgs = { getIDDisplayName( locale ), sb.toString() };
        
        return( MessageFormat.format( rb.getString( "displayNamePattern" ), pattArgs ) );
    }
    
    public String toString()
    {
        StringBuffer        sb = new StringBuffer();
        
        // Writes the type, an empty field, the version and the setting, as
        // "binary;;1;case=sensitive"; getInstanceImpl reads it back because the empty field is
        // dropped when tokenizing.
        sb.append( wmBINARYCOLLATORID );
        sb.append( ";" );
        sb.append( "" );
        sb.append( ";" );
        sb.append( getVersion() );
        sb.append( ";" );
        
        sb.append( wmCASE );
        sb.append( "=" );
        sb.append( (m_CaseSensitive) ? wmSENSITIVE : wmINSENSITIVE );
        
        return( sb.toString() );
    }

    public String toStringNoLocale()
    {
        // Omits the empty field and the version, giving "binary;case=insensitive"; getInstanceImpl
        // then finds the property in field 1 and applies it by falling through.
        StringBuffer        sb = new StringBuffer();

        sb.append( wmBINARYCOLLATORID );
        sb.append( ";" );
        sb.append( wmCASE );
        sb.append( "=" );
        sb.append( (m_CaseSensitive) ? wmSENSITIVE : wmINSENSITIVE );

        return( sb.toString() );
    }

    public String getProperty(String property)
                throws IllegalArgumentException
    {
        // The name must match exactly, so "CASE" throws here.
        if( property.equals( wmCASE ) )
        {
            return( (m_CaseSensitive) ? wmSENSITIVE : wmINSENSITIVE );
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }    
    
    public void setProperty( String property, String value )
                throws IllegalArgumentException
    {
        if( property.equals( wmCASE ) )
        {
            // Values match ignoring case, but the name must be exactly "case"; any other name or
            // value leaves the flag unchanged and throws IllegalArgumentException.
            if( value.equalsIgnoreCase( wmSENSITIVE ) )
            {
                m_CaseSensitive = true;
            }
            else if( value.equalsIgnoreCase( wmINSENSITIVE ) )
            {
                m_CaseSensitive = false;
            }
            else
            {
                throw new IllegalArgumentException();
            }
        }
        else
        {
            throw new IllegalArgumentException();
        }
        
    }
    
    public wmCollationKey getCollationKey( String source )
    {
        // Keys order as compare does: by code units, case folded when insensitive.
        return( new wmCollationKey( new BinaryCollationKey( source, m_CaseSensitive ) ) );
    }
    
    /**
     * A java.text.CollationKey over the code units of the source, each folded as
     * String.compareToIgnoreCase does when the collator is case insensitive.
     */
    private static class BinaryCollationKey extends CollationKey
    {
        /**
         * Copied from the collator when the key is made, so later setProperty calls do not change
         * keys already created.
         */
        private final boolean   m_CaseSensitive;
        
        BinaryCollationKey( String source, boolean caseSensitive )
        {
            super( source );
            m_CaseSensitive = caseSensitive;
        }
        
        public int compareTo( CollationKey target )
        {
            // Uses this key's flag and only the target's source string, giving the same order
            // compare gave for the collator that made this key.
            if( m_CaseSensitive )
                return( getSourceString().compareTo( target.getSourceString() ) );
            else
                return( getSourceString().compareToIgnoreCase( target.getSourceString() ) );
        }
        
        public byte[] toByteArray()
        {
            String      s = getSourceString();
            // Two bytes per code unit: "Ab" made case insensitive gives 00 61 00 62, and an empty
            // source gives an empty array.
            byte []     bytes = new byte[ 2 * s.length() ];
            
            // big-endian code units compare as unsigned bytes in the order of the code units
            for( int i = 0; i < s.length(); i++ )
            {
                char    c = s.charAt( i );
                if( !m_CaseSensitive )
                    c = Character.toLowerCase( Character.toUpperCase( c ) );
                bytes[ 2 * i ] = (byte) ( c >> 8 );
                bytes[ 2 * i + 1 ] = (byte) c;
            }
            return( bytes );
        }
    }
    
    
    public boolean isLocaleSensitive()
    {
        return( false );
    }
    
    public Locale getLocale()
    {
        return( m_Locale );
    }
        
    public void setLocale( Locale loc )
    {
        m_Locale = loc;
    }
    
    public String getType()
    {
        return( wmBINARYCOLLATORID );
    }
    
    public String getID()
    {
        // The ID is the current case value, "sensitive" or "insensitive", not the type "binary"
        // that getType returns.
        return( getProperty( wmCASE ) );
    }
    
} // BinaryCollator class
