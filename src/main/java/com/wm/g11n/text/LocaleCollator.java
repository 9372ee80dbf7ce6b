package com.wm.g11n.text;

import com.wm.g11n.util.iContext;

import java.util.Comparator;
import java.util.Locale;

/**
 * Common part of the locale-sensitive collator types ("java", "uca"): the locale and the
 * properties "strength" and "decomposition", read from and written to the descriptor
 * "type;rfc3066;1;strength=tertiary;decomposition=none".
 */
abstract class LocaleCollator extends wmCollator
{
    //  ---------------------------------------------------------------
    //      Members
    //  ---------------------------------------------------------------
    public static final String      wmSTRENGTH = "strength";
    public static final String      wmDECOMPOSITION = "decomposition";

    private final String            m_Type;
    private final String []         m_StrengthNames;
    private final int []            m_Strengths;
    private final String []         m_DecompNames;
    private final int []            m_Decomps;
    private Locale                  m_Locale = new Locale("","");
    private int                     m_Strength;
    private int                     m_Decomposition;
    private Comparator<Object>      m_Coll;

    protected LocaleCollator( String type, String [] strengthNames, int [] strengths,
                              String [] decompNames, int [] decomps )
    {
        m_Type = type;
        m_StrengthNames = strengthNames;
        m_Strengths = strengths;
        m_DecompNames = decompNames;
        m_Decomps = decomps;
        // tertiary and no decomposition: what the root collators of both libraries start with
        m_Strength = strengths[2];
        m_Decomposition = decomps[0];
        setLocale( m_Locale );
    }

    /**
     * The collator for a descriptor, set to the locale of an RFC 3066 tag.
     */
    public static wmCollator getInstanceImpl( String collatorDescr, String locale )
    {
        wmCollator      coll = wmCollator.getInstance( collatorDescr );

        coll.setLocale( parseLocale( locale ) );
        return( coll );
    }

    //  ---------------------------------------------------------------
    //      The wrapped collator
    //  ---------------------------------------------------------------
    /** A new collator of this type for the locale, with the strength and decomposition. */
    protected abstract Comparator<Object> makeCollator( Locale loc, int strength, int decomposition );

    //  ---------------------------------------------------------------
    //      Super Class Implemented Methods
    //  ---------------------------------------------------------------
    public int compare( String source, String target )
    {
        return( m_Coll.compare( source, target ) );
    }

    public void setLocale( Locale loc )
    {
        m_Locale = loc;
        m_Coll = makeCollator( loc, m_Strength, m_Decomposition );
    }

    public wmCollator getInstance( Locale loc )
    {
        return( wmCollator.getInstance( m_Type, new iContext( loc ).getRfc3066() ) );
    }

    /**
     * Only "strength" and "decomposition" are accepted, with the value names of the type;
     * anything else throws IllegalArgumentException.
     */
    public void setProperty( String property, String value )
                throws IllegalArgumentException
    {
        if( property.equalsIgnoreCase( wmSTRENGTH ) )
            m_Strength = m_Strengths[ indexOf( m_StrengthNames, value ) ];
        else if( property.equalsIgnoreCase( wmDECOMPOSITION ) )
            m_Decomposition = m_Decomps[ indexOf( m_DecompNames, value ) ];
        else
            throw new IllegalArgumentException( property );
        setLocale( m_Locale );
    }

    public String getProperty( String property )
                throws IllegalArgumentException
    {
        if( property.equalsIgnoreCase( wmSTRENGTH ) )
            return( nameOf( m_StrengthNames, m_Strengths, m_Strength ) );
        else if( property.equalsIgnoreCase( wmDECOMPOSITION ) )
            return( nameOf( m_DecompNames, m_Decomps, m_Decomposition ) );
        else
            throw new IllegalArgumentException( property );
    }

    /**
     * For example "uca;en;1;strength=tertiary;decomposition=none".
     */
    public String toString()
    {
        return( m_Type + ";" + new iContext( m_Locale ).getRfc3066() + ";1;" + props() );
    }

    public String toStringNoLocale()
    {
        return( m_Type + ";" + props() );
    }

    /**
     * Fills a collator of this type from a descriptor: the second field is the tag, the third
     * the version (ignored), the rest prop=value. In the form of toStringNoLocale,
     * "type;prop=value;...", the properties follow the type.
     */
    protected static wmCollator parse( LocaleCollator coll, String collatorDescr )
    {
        String []       fields = collatorDescr.split( ";", -1 );
        int             first = ( fields.length > 1 && fields[1].indexOf( "=" ) != -1 ) ? 1 : 3;

        if( first == 3 && fields.length > 1 )
            coll.setLocale( parseLocale( fields[1] ) );
        for( int i = first; i < fields.length; i++ )
        {
            int         separatorPos = fields[i].indexOf( "=" );
            if( separatorPos == -1 )
                throw new IllegalArgumentException( fields[i] );
            coll.setProperty( fields[i].substring( 0, separatorPos ).trim(),
                              fields[i].substring( separatorPos + 1 ).trim() );
        }
        return( coll );
    }

    private String props()
    {
        return( wmSTRENGTH + "=" + getProperty( wmSTRENGTH ) + ";"
                + wmDECOMPOSITION + "=" + getProperty( wmDECOMPOSITION ) );
    }

    private static int indexOf( String [] names, String value )
    {
        for( int i = 0; i < names.length; i++ )
        {
            if( names[i].equalsIgnoreCase( value ) )
                return( i );
        }
        throw new IllegalArgumentException( value );
    }

    private static String nameOf( String [] names, int [] values, int value )
    {
        for( int i = 0; i < values.length; i++ )
        {
            if( values[i] == value )
                return( names[i] );
        }
        return( String.valueOf( value ) );
    }

} // LocaleCollator class
