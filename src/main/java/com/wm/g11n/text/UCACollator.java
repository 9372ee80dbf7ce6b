package com.wm.g11n.text;

import com.ibm.icu.text.Collator;
import java.util.Locale;

/**
 * The "uca" collator type: the ICU (Unicode Collation Algorithm) collator for the locale.
 * Properties: strength (primary, secondary, tertiary, quaternary, identical) and decomposition
 * (none, canonical).
 */
public class UCACollator extends LocaleCollator
{
    public static final String      wmUCACOLLATORID = "uca";

    private Collator        m_Coll;

    public UCACollator()
    {
        super( wmUCACOLLATORID,
               new String [] { "primary", "secondary", "tertiary", "quaternary", "identical" },
               new int [] { Collator.PRIMARY, Collator.SECONDARY, Collator.TERTIARY, Collator.QUATERNARY,
                            Collator.IDENTICAL },
               new String [] { "none", "canonical" },
               new int [] { Collator.NO_DECOMPOSITION, Collator.CANONICAL_DECOMPOSITION } );
    }

    public static wmCollator getInstanceImpl( String collatorDescr )
    {
        return( parse( new UCACollator(), collatorDescr ) );
    }

    public static wmCollator getInstanceImpl( String collatorDescr, String locale )
    {
        wmCollator      coll = getInstanceImpl( collatorDescr );

        coll.setLocale( parseLocale( locale ) );
        return( coll );
    }

    public String getIDDisplayName( Locale locale )
    {
        return( "Unicode Collation Algorithm (ICU)" );
    }

    public int compare( String source, String target )
    {
        return( m_Coll.compare( source, target ) );
    }

    protected void makeCollator( Locale loc )
    {
        Collator        coll = Collator.getInstance( loc );

        if( m_Coll != null )
        {
            coll.setStrength( m_Coll.getStrength() );
            coll.setDecomposition( m_Coll.getDecomposition() );
        }
        m_Coll = coll;
    }

    protected int getStrength()
    {
        return( m_Coll.getStrength() );
    }

    protected void setStrength( int strength )
    {
        m_Coll.setStrength( strength );
    }

    protected int getDecomposition()
    {
        return( m_Coll.getDecomposition() );
    }

    protected void setDecomposition( int decomposition )
    {
        m_Coll.setDecomposition( decomposition );
    }

} // UCACollator class
