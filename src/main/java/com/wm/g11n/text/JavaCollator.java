package com.wm.g11n.text;

import java.text.Collator;
import java.util.Locale;

/**
 * The "java" collator type: a java.text.Collator for the locale. Properties: strength
 * (primary, secondary, tertiary, identical) and decomposition (none, canonical, full).
 */
public class JavaCollator extends LocaleCollator
{
    public static final String      wmJAVACOLLATORID = "java";

    private Collator        m_Coll;

    public JavaCollator()
    {
        super( wmJAVACOLLATORID,
               new String [] { "primary", "secondary", "tertiary", "identical" },
               new int [] { Collator.PRIMARY, Collator.SECONDARY, Collator.TERTIARY, Collator.IDENTICAL },
               new String [] { "none", "canonical", "full" },
               new int [] { Collator.NO_DECOMPOSITION, Collator.CANONICAL_DECOMPOSITION,
                            Collator.FULL_DECOMPOSITION } );
    }

    public static wmCollator getInstanceImpl( String collatorDescr )
    {
        return( parse( new JavaCollator(), collatorDescr ) );
    }

    public static wmCollator getInstanceImpl( String collatorDescr, String locale )
    {
        wmCollator      coll = getInstanceImpl( collatorDescr );

        coll.setLocale( parseLocale( locale ) );
        return( coll );
    }

    public String getIDDisplayName( Locale locale )
    {
        return( "Java" );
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

} // JavaCollator class
