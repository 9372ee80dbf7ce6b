/*
 * Configures a java.text.Collator from a strength and a decomposition. The names and constants for
 * both properties go to LocaleCollator, and makeCollator applies the chosen values to a Collator
 * for the locale.
 */
package com.wm.g11n.text;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * The "java" collator type: a java.text.Collator for the locale. Properties: strength
 * (primary, secondary, tertiary, identical) and decomposition (none, canonical, full).
 */
public class JavaCollator extends LocaleCollator
{
    public static final String      wmJAVACOLLATORID = "java";

    public JavaCollator()
    {
        // The order within each pair of arrays matters: a name at some position stands for the
        // constant at the same position.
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

    public String getIDDisplayName( Locale locale )
    {
        return( "Java" );
    }

    /**
     * Collator implements Comparator<Object>, so the configured instance is returned without a
     * wrapper.
     */
    protected Comparator<Object> makeCollator( Locale loc, int strength, int decomposition )
    {
        Collator        coll = Collator.getInstance( loc );

        coll.setStrength( strength );
        coll.setDecomposition( decomposition );
        return( coll );
    }

} // JavaCollator class
