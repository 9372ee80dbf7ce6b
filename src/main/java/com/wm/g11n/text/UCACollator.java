/*
 * Provides the "uca" collator type. It hands LocaleCollator the property names, matched index by
 * index with ICU's strength and decomposition constants, and builds a new ICU Collator whenever
 * the locale, strength or decomposition changes.
 */
package com.wm.g11n.text;

import com.ibm.icu.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * The "uca" collator type: the ICU (Unicode Collation Algorithm) collator for the locale.
 * Properties: strength (primary, secondary, tertiary, quaternary, identical) and decomposition
 * (none, canonical).
 */
public class UCACollator extends LocaleCollator
{
    public static final String      wmUCACOLLATORID = "uca";

    public UCACollator()
    {
        // Each name array must match its value array in length and order, because names are looked
        // up by index. LocaleCollator's constructor also takes index 2, TERTIARY, as the starting
        // strength.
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

    public String getIDDisplayName( Locale locale )
    {
        return( "Unicode Collation Algorithm (ICU)" );
    }

    protected Comparator<Object> makeCollator( Locale loc, int strength, int decomposition )
    {
        // ICU's Collator is itself a Comparator<Object>, so the configured instance is what
        // compare uses.
        Collator        coll = Collator.getInstance( loc );

        coll.setStrength( strength );
        coll.setDecomposition( decomposition );
        return( coll );
    }

} // UCACollator class
