package com.wm.g11n.text;

import com.wm.g11n.ui.DEBUG;
import com.wm.g11n.util.iContext;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Locale;

/**
 * This wraps an ICU collator. compare, equals and hashCode delegate to it.
 */
public class CollatorImpl extends Collator {
    private com.ibm.icu.text.Collator coll;
    private int strength = 0;
    private int decomp = 0;
    
    /**
     * Creates a collator for the default locale.
     */
    public CollatorImpl() {
        this(Locale.getDefault());
    }
    /**
     * Strength and decomposition are left at ICU's defaults for the locale.
     */
    public CollatorImpl(Locale locale) {
        DEBUG.println("CollatorImpl: constructor: " + locale);
        coll = com.ibm.icu.text.Collator.getInstance(locale);
    }

    public CollatorImpl(Locale locale, int strength, int decomposition) {
        coll = com.ibm.icu.text.Collator.getInstance(locale);

        try {
            // ICU rejects values outside its own constants. Instead of failing, construction falls
            // back.
            coll.setStrength(strength);
        } catch (IllegalArgumentException iae) {
            // fall back to ICU's identical strength
            coll.setStrength(com.ibm.icu.text.Collator.IDENTICAL);
        }

        try {
            coll.setDecomposition(decomposition);
        } catch (IllegalArgumentException iae) {
            // fall back to ICU's canonical decomposition
            coll.setDecomposition(com.ibm.icu.text.Collator.CANONICAL_DECOMPOSITION);
        }
    }

    public Collator getJavaCollator() {
        return Collator.getInstance();
    }

    public Collator getJavaCollator( Locale locale ) {
        return Collator.getInstance( locale );
    }

    public Collator getJavaCollator( String collationType ) {
        // The argument is parsed as a language tag through iContext.
        return getJavaCollator( new iContext( collationType ).getJavaLocale( true ) );
    }

    public com.ibm.icu.text.Collator getICUCollator() {
        return coll;
    }

    public int compare(String source, String target) {
        return coll.compare(source, target);
    }

    /**
     * Returns whether the two strings are equal according to this collator.
     */
    public boolean equals(String source, String target) {
        return coll.equals(source, target);
    }
    public boolean equals(Object obj) {
        return obj instanceof CollatorImpl && coll.equals(((CollatorImpl) obj).coll);
    }

    public int compare(Object source, Object target) {
        return coll.compare(source, target);
    }
    /**
     * Converts the String into a series of bits that can be compared 
     * bitwise to other CollationKeys.
     * @param source the source string to be converted into collation key.
     * @return CollationKey a CollationKey object which contains the collating bitstream
     * for the source string.
     */

    public synchronized CollationKey getCollationKey(String source) {

        com.ibm.icu.text.CollationKey myIBMCollationKey = coll.getCollationKey(source);

        return new ICUCollationKey(source, myIBMCollationKey);
    }

    /**
     * A java.text.CollationKey holding the ICU collator's key, so keys order as compare does.
     */
    private static class ICUCollationKey extends CollationKey {
        private final com.ibm.icu.text.CollationKey key;

        ICUCollationKey(String source, com.ibm.icu.text.CollationKey key) {
            super(source);
            this.key = key;
        }

        public int compareTo(CollationKey target) {
            return key.compareTo(((ICUCollationKey) target).key);
        }

        public byte[] toByteArray() {
            return key.toByteArray();
        }
    }


    /**
     * Converts the String into a series of bits that can be compared 
     * bitwise to other CollationKeys.
     * @param source the source string to be converted into collation key.
     * @return CollationKey a CollationKey object which contains the collating bitstream
     * for the source string.
     */
    public synchronized com.ibm.icu.text.CollationKey getICUCollationKey(String source) {

        return coll.getCollationKey(source);
    }

    public int hashCode() {
        return coll.hashCode();
    }
    /**
     * Only the four java.text levels are taken (IDENTICAL is ICU's 15); other values are ignored.
     */
    public void setStrength(int strength) {
        switch (strength) {
        case PRIMARY :
        case SECONDARY :
        case TERTIARY :
        case IDENTICAL :
            this.strength = strength;
            coll.setStrength(strength == IDENTICAL ? com.ibm.icu.text.Collator.IDENTICAL : strength);
            super.setStrength(strength);
            break;
        default :
        }
    }
}
