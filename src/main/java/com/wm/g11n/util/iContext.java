package com.wm.g11n.util;

import com.wm.g11n.ui.DEBUG;

import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.TimeZone;
import java.util.Vector;

/**
 * The international context: language, script, region, variant, currency, time zone, calendar and
 * the other private-use extras of a language tag (collator, encoding ...). It is built from a Java
 * Locale, an RFC 3066 tag (extras as private use, e.g. <code>en-US-x-CURUSD-TZGMT</code>), a
 * <code>urn:key=value:...</code> string, a .NET culture name or <code>"$user"</code> (the JVM
 * defaults), and turned back into each form. Nothing here throws a checked exception: text that
 * is none of the forms gives a neutral context.
 */
public class iContext {

    String m_Language = "";
    String m_ExtLang = "";
    String m_Script = "";
    String m_Region = "";
    String m_Variant = "";
    String m_Extensions = "";
    String m_Grandfathered = "";
    /** Private-use values in tag order as String[]{key, value}; key "" for a subtag before any key. */
    Vector m_Private = new Vector();

    /** Legacy .NET culture names and the tags they stand for. */
    private static final String[][] LEGACY_CULTURES = {
        {"zh-CHS", "zh-Hans"}, {"zh-CHT", "zh-Hant"},
        {"sr-SP-Latn", "sr-Latn-CS"}, {"sr-SP-Cyrl", "sr-Cyrl-CS"},
        {"az-AZ-Latn", "az-Latn-AZ"}, {"az-AZ-Cyrl", "az-Cyrl-AZ"},
        {"uz-UZ-Latn", "uz-Latn-UZ"}, {"uz-UZ-Cyrl", "uz-Cyrl-UZ"}
    };

    /** Keys of the urn form, in output order, with the private-use key each is kept under ("" for a field). */
    private static final String[][] URN_KEYS = {
        {"lang", ""}, {"script", ""}, {"region", ""}, {"variant", ""},
        {"currency", LanguageTag.keyCURRENCY}, {"timezone", LanguageTag.keyTZ},
        {"calendar", LanguageTag.keyCALENDAR}
    };

    /** A neutral context: no language, region or extras. */
    public iContext() {
    }

    public iContext(Locale locale) {
        m_Language = locale.getLanguage();
        m_Script = locale.getScript();
        m_Region = locale.getCountry();
        m_Variant = locale.getVariant();
    }

    /**
     * From null or "" (neutral), "$user" (JVM defaults), a urn string, a .NET culture name or an
     * RFC 3066 tag.
     */
    public iContext(String context) {
        if (context == null || context.length() == 0)
            return;
        if (context.equals("$user")) {
            copy(getDefault());
            return;
        }
        if (context.toLowerCase().startsWith("urn:")) {
            String[] segments = context.substring(4).split(":");
            for (int i = 0; i < segments.length; i++) {
                int eq = segments[i].indexOf('=');
                if (eq > 0)
                    setUrnValue(segments[i].substring(0, eq).trim(), segments[i].substring(eq + 1).trim());
            }
            return;
        }
        for (int i = 0; i < LEGACY_CULTURES.length; i++) {
            if (LEGACY_CULTURES[i][0].equalsIgnoreCase(context))
                context = LEGACY_CULTURES[i][1];
        }
        try {
            LanguageTagConverter.fill(new LanguageTag(context), this);
        } catch (ParseException e) {
            DEBUG.println("iContext: not a language tag: " + context);
        }
    }

    /** The JVM default locale; the zone is left implicit, so it follows the JVM default. */
    public static iContext getDefault() {
        return new iContext(Locale.getDefault());
    }

    private void copy(iContext other) {
        m_Language = other.m_Language;
        m_Script = other.m_Script;
        m_Region = other.m_Region;
        m_Variant = other.m_Variant;
    }

    private void setUrnValue(String key, String value) {
        for (int i = 0; i < URN_KEYS.length; i++) {
            if (!URN_KEYS[i][0].equalsIgnoreCase(key))
                continue;
            switch (i) {
                case 0: m_Language = value; break;
                case 1: m_Script = value; break;
                case 2: m_Region = value; break;
                case 3: m_Variant = value; break;
                default: setPrivate(URN_KEYS[i][1], value);
            }
        }
    }

    /** The first private-use value under key, or "". */
    String getPrivate(String key) {
        for (int i = 0; i < m_Private.size(); i++) {
            String[] pair = (String[]) m_Private.get(i);
            if (pair[0].equals(key))
                return pair[1];
        }
        return "";
    }

    /** Replaces the value under key (null or "" removes it). */
    void setPrivate(String key, String value) {
        for (int i = 0; i < m_Private.size(); i++) {
            if (((String[]) m_Private.get(i))[0].equals(key))
                m_Private.remove(i--);
        }
        if (value != null && value.length() > 0)
            m_Private.add(new String[] {key, value});
    }

    public String getRfc3066() {
        return LanguageTagConverter.toTag(this);
    }

    /**
     * The Java Locale of language, region and variant. If plain is false and the currency is EUR,
     * an empty variant becomes EURO, as Java 1.3/1.4 named the euro locales.
     */
    public Locale getJavaLocale(boolean plain) {
        String variant = m_Variant;
        if (!plain && variant.length() == 0 && getCurrency().equals("EUR"))
            variant = "EURO";
        return new Locale(m_Language, m_Region, variant);
    }

    public String toString() {
        return toUrnString();
    }

    public String getLanguage() {
        return m_Language;
    }

    public String getISOLanguage() {
        return m_Language;
    }

    public String getISOLanguage3() {
        if (m_Language.equals("nb"))
            return "nob";
        if (m_Language.equals("nn"))
            return "nno";
        try {
            return new Locale(m_Language, "").getISO3Language();
        } catch (MissingResourceException e) {
            return "";
        }
    }

    public boolean isLanguageSet() {
        return m_Language.length() > 0;
    }

    public String getScript() {
        return m_Script;
    }

    public String getISOScript() {
        return m_Script;
    }

    public boolean isScriptSet() {
        return m_Script.length() > 0;
    }

    public String getRegion() {
        return m_Region;
    }

    public boolean isCountryNeutral() {
        return m_Region.length() == 0;
    }

    public String getVariant() {
        return m_Variant;
    }

    public void setCurrency(String currency) {
        setPrivate(LanguageTag.keyCURRENCY, currency);
    }

    public String getCurrency() {
        return getPrivate(LanguageTag.keyCURRENCY);
    }

    public String getCurrency(boolean iso) {
        return getCurrency();
    }

    /** The currency if it is a current ISO 4217 code, else "". */
    public String getISOCurrency() {
        String currency = getCurrency();
        Date now = new Date();
        if (currency.length() == 3 && com.ibm.icu.util.Currency.isAvailable(currency, now, now))
            return currency;
        return "";
    }

    /** The .NET culture name, e.g. en-US, zh-CHS. */
    public String getCultureInfo() {
        String name = m_Language;
        if (m_Script.length() > 0)
            name += "-" + m_Script;
        if (m_Region.length() > 0)
            name += "-" + m_Region;
        for (int i = 0; i < LEGACY_CULTURES.length; i++) {
            if (LEGACY_CULTURES[i][1].equalsIgnoreCase(name))
                return LEGACY_CULTURES[i][0];
        }
        return name;
    }

    /** The POSIX locale id, language[_REGION][.encoding][@variant], e.g. de_DE. */
    public String getPosix() {
        String posix = m_Language;
        if (m_Region.length() > 0)
            posix += "_" + m_Region;
        if (getPrivate(LanguageTag.keyENCODING).length() > 0)
            posix += "." + getPrivate(LanguageTag.keyENCODING);
        if (m_Variant.length() > 0)
            posix += "@" + m_Variant;
        return posix;
    }

    /** urn:key=value:... of the fields set explicitly, keys lang script region variant currency timezone calendar. */
    public String toUrnString() {
        StringBuffer urn = new StringBuffer("urn:");
        String[] values = {m_Language, m_Script, m_Region, m_Variant};
        for (int i = 0; i < URN_KEYS.length; i++) {
            String value = i < values.length ? values[i] : getPrivate(URN_KEYS[i][1]);
            if (value.length() == 0)
                continue;
            if (urn.length() > 4)
                urn.append(':');
            urn.append(URN_KEYS[i][0]).append('=').append(value);
        }
        return urn.toString();
    }

    /** The zone set explicitly, else the JVM default zone. */
    public String getTimeZoneID() {
        String zone = getPrivate(LanguageTag.keyTZ);
        return zone.length() > 0 ? zone : TimeZone.getDefault().getID();
    }

    public TimeZone getTimeZone() {
        return TimeZone.getTimeZone(getTimeZoneID());
    }

    public void setCalendarID(String id) {
        setPrivate(LanguageTag.keyCALENDAR, id);
    }

    public String getCalendarID() {
        return getPrivate(LanguageTag.keyCALENDAR);
    }

    private String calendarID() {
        String id = getCalendarID();
        return id.length() > 0 ? id : CalendarFactory.getDefaultCalendarID();
    }

    public java.util.Calendar getCalendar() {
        return CalendarFactory.getInstance(calendarID());
    }

    public com.ibm.icu.util.Calendar getICUCalendar() {
        try {
            return CalendarFactory.getICUInstance(calendarID(), getJavaLocale(true), getTimeZone());
        } catch (InstantiationException e) {
            return com.ibm.icu.util.GregorianCalendar.getInstance(
                com.ibm.icu.util.TimeZone.getTimeZone(getTimeZoneID()), getJavaLocale(true));
        }
    }

    /** True if language, script and region are the same (case ignored). */
    public boolean matches(iContext other) {
        return other != null && m_Language.equalsIgnoreCase(other.m_Language)
            && m_Script.equalsIgnoreCase(other.m_Script) && m_Region.equalsIgnoreCase(other.m_Region);
    }

    public boolean matches(String context) {
        return matches(new iContext(context));
    }
}
