/*
 * Creates and checks wmCollator objects from text descriptions, using the resource bundle
 * CollatorFactoryData as its registry. Each key in that bundle is a collator type ID, and each
 * value is the class name that getDisplayName loads by reflection. getInstance(type, properties,
 * tag) assembles a description of the form "type;;1;prop=value..." from separate parts and passes
 * it to wmCollator.getInstance together with the tag. Failures do not reach the caller. The two
 * getInstance methods return null, printing stack traces only when DEBUG.VALUE() is true, and the
 * isValid methods return false.
 */
package com.wm.g11n.text;

import com.wm.g11n.ui.DEBUG;
import com.wm.g11n.util.iContext;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

//-------------------------------------------------------------------
//
//  Class Definition
//
//-------------------------------------------------------------------
public class CollatorFactory
{
    //---------------------------------------------------------------
    //  Members
    //---------------------------------------------------------------
    private static ResourceBundle   m_res;
    static
    {
        // Loaded once when the class initializes; if the bundle is missing, getBundle throws and
        // the class cannot be used at all.
        m_res = ResourceBundle.getBundle( "com.wm.g11n.resources.CollatorFactoryData" );
    }
        
    public static Enumeration getAvailableIDs()
    {
        // Returns the registry keys, which are also the only strings isValidType accepts.
        return( m_res.getKeys() );
    }
    
    public static String getDisplayName( String type, Locale loc )
    {
        String              str = null;
        
        try
        {
            // The class named for the type must have a public no-argument constructor; an unknown
            // type makes getString throw, which ends in the catch.
            Class           aCollator = Class.forName( m_res.getString( type ) );
            wmCollator      coll = ( wmCollator ) aCollator.newInstance();
            
            str = coll.getIDDisplayName( loc );
        }
        catch( Exception e )
        {
            e.printStackTrace();
            str = type; // use the type if tough luck...
        }
        
        return( str );
    }

    public static wmCollator getInstance( String collatorDescr )
    {
        wmCollator        coll = null;
        
        // A null or empty description gives null without any parsing.
        if ((collatorDescr == null) || (collatorDescr.length() == 0))
        {
            return coll;
        }

        try
        {
        	coll = wmCollator.getInstance( collatorDescr );
        }
        catch( Exception e )
        {
        	if (DEBUG.VALUE())
        	{
        		e.printStackTrace();
        	}
        }

        return coll;
    }

    /**
     * Get the wmCollator object for a given type, properties, and RFC3066bis tag (Locale)
     * The properties are prop=value pairs separated by ';', such as "strength=primary"; parts
     * without '=' are ignored.
     *
     */
    public static wmCollator getInstance( String type, String properties, String rfc3066 )
    {
        wmCollator        coll = null;
        try
        {
            if ((type == null) || (type.length() == 0))
            {
                return null;
            }
            if (properties == null)
            {
            	properties = "";
            }
            
            
            // A null tag falls back to the default context's tag, but an empty tag is passed on
            // unchanged.
            if (rfc3066==null) rfc3066=iContext.getDefault().getRfc3066();
            
            // the prop=value pairs of properties follow the type, an empty tag and the version
            StringBuffer descr = new StringBuffer( type ).append( ";;1" );
            // With type "binary" and properties "case=insensitive", the description becomes
            // "binary;;1;case=insensitive"; pairs come out in the Properties' own order, which
            // need not match the input.
            Properties props = getCollatorPropsFromString( properties );
            for (Enumeration e = props.propertyNames(); e.hasMoreElements(); )
            {
                String p = (String) e.nextElement();
                descr.append( ";" ).append( p ).append( "=" ).append( props.getProperty( p ) );
            }
            // use the locale passed in or use the default - don't create a context
            coll = wmCollator.getInstance(descr.toString(),rfc3066);
            // generate a locale as well
            coll.setLocale(new iContext(rfc3066).getJavaLocale(true));
        }
        catch( Exception e )
        {
        	if (DEBUG.VALUE())
        	{
        		e.printStackTrace();
        	}
        }

        return coll;
    }
        
    public static String getCollatorType( String collatorDescr )
    {
    	int i;
    	// The type is the text before the first ';', or the whole string if there is none, so
    	// "binary;;1;case=sensitive" gives "binary"; a null argument throws NullPointerException.
    	i = collatorDescr.indexOf(";");
    	if (i != -1)
    	{
    		return collatorDescr.substring(0,i);
    	}
    	return collatorDescr;
    }

    public static boolean isValid( String type, String locale )
    {
    	try
    	{
	        // True only when a collator of that type can be built for the tag with no properties.
	        if (CollatorFactory.getInstance( type, "", locale ) != null )
	        	return true;
	        else
	        	return false;
    	}
    	catch (Exception e)
    	{
    		return false;
    	}
    }

    public static boolean isValid( String collatorDescr )
    {
        if( collatorDescr == null || collatorDescr.length() == 0 )
            return( false );
        
    	try
    	{
    		if (CollatorFactory.getInstance(collatorDescr) != null )
    			return true;
    		else
    			return false;
    	}
    	catch (Exception e)
    	{
    		return false;
    	}
    }

    public static Properties getCollatorPropsFromString( String collatorDescr )
    {
        Properties          props = new Properties();
        // Splits on ';', dropping empty fields.
        StringTokenizer     st = new StringTokenizer( collatorDescr, ";" );
        int                 numTokens = st.countTokens();
        
        if( numTokens == 0 )
            return( props );
        
        int                 i = 0;
        
        while( st.hasMoreElements() )
        {
            String              s = st.nextToken();
            // Only the first field is checked as a type, so "uca;strength=x" skips "uca", while a
            // type name in a later field is dropped for lacking '='.
            if( i++ == 0 && isValidType( s ) )
            {
                // leading collator type, not a property
            }
            else
            {
                StringTokenizer         t = new StringTokenizer( s, "=" );
                // Fields split on '=', so "a=b=c" stores a as b, while "case=" and "flag" give
                // fewer than two pieces and are dropped; a repeated name keeps its last value.
                if( t.countTokens() >= 2 )
                {
                    props.put( t.nextToken(), t.nextToken() );
                }
            }
        }
        return( props );
    }

    public static boolean isValidType( String str )
    {
        if( str == null || str.equals( "" ) )
            return( false );
        
        for( Enumeration e = m_res.getKeys(); e.hasMoreElements(); )
        {
            // Matches ignoring case, scanning every key on each call.
            if( str.equalsIgnoreCase( (String) e.nextElement() ) )
                return( true );
        }
        return( false );
    }
    
    public static void main(String[] args)
    {
        wmCollator      coll;

        // Prints each registered type with its display name in the default locale.
        for (Enumeration e = CollatorFactory.getAvailableIDs();
                                    e.hasMoreElements(); )
        {
            String          s = (String) e.nextElement();
            System.out.println( s + " " + "\"" + CollatorFactory.getDisplayName( s, Locale.getDefault() ) +"\"" ); 
        }
        
        
        coll = CollatorFactory.getInstance( "java" );
        System.out.println( "Java Collator => " + coll.getClass().getName() );
        coll = CollatorFactory.getInstance( "uca" );
        System.out.println( "UCA Collator => " + coll.getClass().getName() );
        coll = CollatorFactory.getInstance( "binary" );
        System.out.println( "Binary Collator => " + coll.getClass().getName() );
        System.out.println( "false = " + isValid( "" ) );
        
        if( true )
        {
            // These properties contain no '=', so they are dropped and only the type and tag shape
            // the result.
            coll = CollatorFactory.getInstance( "java", "1canonicalprimary", "en-CA" );
            System.out.println( coll.toString() );
            
            coll = CollatorFactory.getInstance( "binary", "sensitive", "" );
            System.out.println( coll.toString() );
            
            coll = CollatorFactory.getInstance( "uca", "1canonical4", "en" );
            System.out.println( coll.toString() );

            coll = CollatorFactory.getInstance( "uca" );
            coll = coll.getInstance( new Locale("th","TH","TH" ) );
            System.out.println( coll.toString() );
            
            System.exit( 0 );
        }
        
        
    } // main
} // CollatorFactory class
