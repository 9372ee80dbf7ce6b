package com.wm.g11n.text;

import com.wm.g11n.util.iContext;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The list is held as a map from (quality, header position) to the tag, highest quality first;
 * tags of equal quality keep their header order.
 */
public class AcceptLanguageBean implements Serializable {
    private static final boolean debug = false;

    private static final String PROP_ACCEPTLANG_PROPERTY = "AcceptLanguage";
  
    // Maps quality factors to language tags, highest quality first.
    private TreeMap userLocale= new TreeMap( new reverseStringComparator() );
    
    // Notifies listeners of changes to the accept language list.
    private PropertyChangeSupport propertySupport;
    
    private Locale parseLocale( String loc ){
        return new iContext( loc ).getJavaLocale( true );
    }        
    
    
    /**
     * Before setUserLocale has run, the map is empty and firstKey throws NoSuchElementException.
     */
    public iContext getIContext() {
        return( new iContext( getUserLocale() ) );
    }
    
    /** Get the highest priority user locale.
     *  @return a String representing a single rfc3066bis language tag.
     */
    public String getUserLocale() {
        
        // We always want the first entry, the highest priority
        return( (String)userLocale.get ( userLocale.firstKey()));
         
    }
    
    /**
     * The tags come back in descending quality order. Before any setUserLocale call, the result is
     * an empty array.
     */
    public String[] getUserLocales() {
        Vector v = new Vector();
                    
        // Get all the entries, regardless of priority
        for (Iterator i = userLocale.keySet().iterator() ;i.hasNext();)
            v.add( (String)userLocale.get( i.next()) );
        return( (String[])v.toArray( new String[ v.size() ] ) );
    }            
                        
    /** Get the highest priority user locale.
     *  @return a Locale
     */
    public Locale getLocale() {
        // This has the same empty-map rule as getIContext and throws NoSuchElementException when
        // nothing has been set.
        return( new iContext( (String)userLocale.get( userLocale.firstKey()) ).getJavaLocale( true ) );
        
    }        
        
    public Locale[] getLocales() {
        
        Vector v = new Vector();
                    
        // Get all the entries, regardless of priority
        for (Iterator i = userLocale.keySet().iterator() ;i.hasNext();)
            v.add( new iContext( (String)userLocale.get( i.next() )).getJavaLocale( true ) );
        return( (Locale[])v.toArray( new Locale[ v.size() ] ) );
    }        
        
    /** Set the user accept language list.
     * @param acceptLanguage The Accept-Language as specified in the accepts
     * file or passed in the web servers Accept-Language header.
     */    
    public void setUserLocale( String acceptLanguage ) {
        // This is important!!  Discards old settings
        TreeMap oldLocale = new TreeMap( userLocale );
        // The copy is taken before clearing so that listeners receive the previous list as the old
        // value.
        userLocale.clear();
        
        String localeString = new String();
        String qualityFactor = new String();
        
        // With no header, the list becomes the single tag i-default with quality 0.0.
        if( acceptLanguage == null) 
            acceptLanguage = "i-default;q=0.0";
        
        StringTokenizer multipleTokens = new StringTokenizer( acceptLanguage, "," );
        if( multipleTokens.countTokens() > 0 ) {
            String currentToken;
            int equalsPos = -1;
            int position = 0;
            int semicolonPos = -1;
            
            while (multipleTokens.hasMoreTokens()) {
                currentToken = multipleTokens.nextToken().trim();
                
                semicolonPos = currentToken.indexOf(";");
                // A token that starts with ';' has semicolonPos 0, so it is stored whole as a tag
                // with quality 1.0.
                if( semicolonPos > 0 ) {                // token carries a quality factor
                    localeString = currentToken.substring(0, semicolonPos).trim();
                    // Only a "q" parameter after the ';' gives the quality
                    String parameter = currentToken.substring(semicolonPos + 1).trim();
                    equalsPos = parameter.indexOf("=");
                    if( equalsPos > 0 && parameter.substring(0, equalsPos).trim().equals("q") )
                        qualityFactor = parameter.substring(equalsPos + 1).trim();  
                    else
                        qualityFactor = "1.0";
                        
                } else {                // token has only a language tag
                    localeString = currentToken;
                    qualityFactor = "1.0";
                }
                
                // Add the token to the accept language list; a bad quality counts as 1.0
                double quality;
                try {
                    quality = Double.parseDouble( qualityFactor );
                } catch( NumberFormatException e ) {
                    quality = 1.0;
                }
                userLocale.put( new double[] { quality, position++ }, localeString );
            }
        }
        // PropertyChangeSupport sends no event when the old and new maps are equal, so re-setting
        // the same list is silent. The new value passed is the live map.
        propertySupport.firePropertyChange(PROP_ACCEPTLANG_PROPERTY, oldLocale, userLocale);    
    }
    
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertySupport.addPropertyChangeListener(listener);
    }
    
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertySupport.removePropertyChangeListener(listener);
    }
    
    public AcceptLanguageBean() {
        propertySupport = new PropertyChangeSupport( this);
    }
    
    /**
     * Keys are {quality, header position}: higher quality first, then header order, so "1" and
     * "1.0" rank equal.
     */
    private static class reverseStringComparator implements Comparator, Serializable {

        public reverseStringComparator() {      
        }
        
        public int compare( Object o1, Object o2 ) throws ClassCastException {
            double[] k1 = (double[])o1, k2 = (double[])o2;
            int result = Double.compare( k2[0], k1[0] );  // We actually want the reverse compare!
            return result != 0 ? result : Double.compare( k1[1], k2[1] );
        }
        
        /**
         * This returns false for every object, so no two comparators ever count as equal.
         */
        public boolean equals( Object obj ) 
        {
            return( false  );
        }
        
         
    };

    
        
}
