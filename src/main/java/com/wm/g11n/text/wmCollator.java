package com.wm.g11n.text;

import com.wm.g11n.util.iContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Base of the collator types handed out by CollatorFactory. A collator is described by
 * "type;rfc3066;version;prop=value;...". The type is a key of the bundle
 * com.wm.g11n.resources.CollatorFactoryData, whose value names the class; that class builds the
 * collator in its static getInstanceImpl(String) or getInstanceImpl(String, String).
 */
public abstract class wmCollator
{
    //  ---------------------------------------------------------------
    //      Members
    //  ---------------------------------------------------------------
    private static final String     m_FactoryResName = "com.wm.g11n.resources.CollatorFactoryData";

    public wmCollator()
    {
    }

    //  ---------------------------------------------------------------
    //      Methods of each collator type
    //  ---------------------------------------------------------------
    public abstract String getIDDisplayName( Locale locale );

    public abstract int compare( String source, String target );

    public abstract String toStringNoLocale();

    public abstract void setLocale( Locale loc );

    /**
     * A new collator of this type for the locale.
     */
    public abstract wmCollator getInstance( Locale loc );

    //  ---------------------------------------------------------------
    //      Factory
    //  ---------------------------------------------------------------
    /**
     * The collator for a descriptor such as "binary;;1;case=insensitive" or a type alone
     * ("uca"). An unknown type throws IllegalArgumentException.
     */
    public static wmCollator getInstance( String collatorDescr )
    {
        return( invoke( collatorDescr, new Class[] { String.class }, new Object[] { collatorDescr } ) );
    }

    /**
     * The collator of the given type for an RFC 3066 tag ("" for none).
     */
    public static wmCollator getInstance( String type, String rfc3066 )
    {
        return( invoke( type, new Class[] { String.class, String.class }, new Object[] { type, rfc3066 } ) );
    }

    /**
     * The Java locale of an RFC 3066 tag; null or "" gives the root locale.
     */
    public static Locale parseLocale( String rfc3066 )
    {
        return( new iContext( rfc3066 ).getJavaLocale( true ) );
    }

    private static wmCollator invoke( String collatorDescr, Class[] types, Object[] args )
    {
        String          type = CollatorFactory.getCollatorType( collatorDescr ).trim().toLowerCase();
        ResourceBundle  rb = ResourceBundle.getBundle( m_FactoryResName );

        if( !rb.containsKey( type ) )
            throw new IllegalArgumentException( "unknown collator type: " + type );
        try
        {
            Method      m = Class.forName( rb.getString( type ) ).getMethod( "getInstanceImpl", types );

            return( (wmCollator) m.invoke( null, args ) );
        }
        catch( InvocationTargetException e )
        {
            if( e.getCause() instanceof RuntimeException )
                throw (RuntimeException) e.getCause();
            throw new IllegalArgumentException( e.getCause() );
        }
        catch( ReflectiveOperationException e )
        {
            throw new IllegalArgumentException( e );
        }
    }

} // wmCollator class
