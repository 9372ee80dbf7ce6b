package com.wm.g11n.util;

import com.ibm.icu.util.BuddhistCalendar;
import com.ibm.icu.util.ChineseCalendar;
import com.ibm.icu.util.HebrewCalendar;
import com.ibm.icu.util.IslamicCalendar;
import com.ibm.icu.util.JapaneseCalendar;
import com.wm.g11n.ui.DEBUG;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Factory for creating Calendar objects. The calendars that can be created and their IDs are:
 * <ul>
 * <li><code>Java</code> for default <code>java.util.GregorianCalendar</code>
 * <li><code>Gregorian</code> for <code>com.ibm.icu.util.GregorianCalendar</code>
 * <li><code>Hebrew</code> for <code>com.ibm.icu.util.HebrewCalendar</code>
 * <li><code>Buddhist</code> for <code>com.ibm.icu.util.BuddhistCalendar</code>
 * <li><code>Chinese</code> for <code>com.ibm.icu.util.ChineseCalendar</code>
 * <li><code>Japanese</code> for <code>com.ibm.icu.util.JapaneseCalendar</code>
 * <li><code>Islamic</code> for <code>com.ibm.icu.util.IslamicCalendar</code>
 * </ul>
 */
public class CalendarFactory {

    /** ID of default <code>java.util.GregorianCalendar</code>*/
    public static final String JAVA_CALENDAR = "Java";
    /** ID of <code>com.ibm.icu.util.GregorianCalendar</code>*/
    public static final String GREGORIAN_CALENDAR = "Gregorian";
    /** ID of <code>com.ibm.icu.util.HebrewCalendar</code>*/
    public static final String HEBREW_CALENDAR = "Hebrew";
    /** ID of <code>com.ibm.icu.util.BuddhistCalendar</code>*/
    public static final String BUDDHIST_CALENDAR = "Buddhist";
    /** ID of <code>com.ibm.icu.util.ChineseCalendar</code>*/
    public static final String CHINESE_CALENDAR = "Chinese";
    /** ID of <code>com.ibm.icu.util.JapaneseCalendar</code>*/
    public static final String JAPANESE_CALENDAR = "Japanese";
    /** ID of <code>com.ibm.icu.util.IslamicCalendar</code>*/
    public static final String ISLAMIC_CALENDAR = "Islamic";


    /** Default calendar */
    private static final String DEFAULT_CALENDAR = JAVA_CALENDAR;

    /** The set of available calendar IDs */
    protected static Hashtable displayNames;

    static {
        // Keys are the only IDs this class accepts; isValidID, getAvailable and both factory
        // methods test against them. Values are class names, which getDisplayName uses when no
        // localized name exists.
        displayNames = new Hashtable();
        displayNames.put(JAVA_CALENDAR, "java.util.GregorianCalendar");
        displayNames.put(GREGORIAN_CALENDAR, "com.ibm.icu.util.GregorianCalendar");
        displayNames.put(HEBREW_CALENDAR, "com.ibm.icu.util.HebrewCalendar");
        displayNames.put(BUDDHIST_CALENDAR, "com.ibm.icu.util.BuddhistCalendar");
        displayNames.put(CHINESE_CALENDAR, "com.ibm.icu.util.ChineseCalendar");
        displayNames.put(JAPANESE_CALENDAR, "com.ibm.icu.util.JapaneseCalendar");
        displayNames.put(ISLAMIC_CALENDAR, "com.ibm.icu.util.IslamicCalendar");
    }

    /** Not permitted */
    private CalendarFactory() {};

    /**
     * Create Calendar instance by id. Whatever the id, this method returns the default
     * <code>java.util.GregorianCalendar</code> for the default Locale and TimeZone.
     * @param id calendar id
     * @return a Calendar instance
     */
    public static Calendar getInstance(String id) {
        Calendar theCal = GregorianCalendar.getInstance();
        Class c;
        // A null id makes Hashtable.containsKey throw NullPointerException here, as it does in
        // every other lookup in this class.
        if (displayNames.containsKey(id)) {
            try {
                c = Class.forName("java.util.GregorianCalendar");
            } catch (ClassNotFoundException e) {
                // probably unlikely
                return theCal;
            }
            try {
                c.newInstance();
            } catch (InstantiationException e) {
                return theCal;
            } catch (IllegalAccessException e) {
                return theCal;
            }
        }
        return theCal;
    }

    /**
     * Get Iterator for the IDs of available calendars for this factory.
     * @return Iterator to iterate over <code>String</code>s of calendar IDs.
     */
    public static Iterator getAvailable() {
        // keySet is a live view, so removing through this iterator deletes the ID from the shared
        // table for every caller. Hashtable gives no fixed iteration order.
        return displayNames.keySet().iterator();
    }

    /**
     * Test if a calendar id is available
     */
    public static boolean isValidID(String id) {
        // Matching is exact and case-sensitive, so "hebrew" is not a valid ID.
        return displayNames.containsKey(id);
    }

    /**
     * Get the display name of a particular calendar according to the resource bundle
     * for the provided locale. Uses resource <code>com.wm.g11n.resources.CalendarDisplayNames</code>.
     * @param id ID for the display name
     * @param l <code>Locale</code> to use for localization
     * @return display name of the calendar, or the calendar id if none can be found
    */
    public static String getDisplayName(String id, Locale l) {
        // display name
        String calendarDisplayName;

        try {
            // Any failure, including a missing bundle or key, falls through to the fallbacks below
            // instead of propagating.
            calendarDisplayName = wmResourceBundle.getBundle("com.wm.g11n.resources.CalendarDisplayNames",l).getString(id);
        } catch (Exception e) {
            if (displayNames.containsKey(id)) {
                // A known id with no localized entry shows its class name, e.g.
                // "com.ibm.icu.util.HebrewCalendar".
                calendarDisplayName = (String)displayNames.get(id);
            } else {
                // An unknown id is returned unchanged as its own display name.
                return id;
            }
        }
        return calendarDisplayName;
    }

    /**
     * Create ICU <code>com.ibm.icu.util.Calendar</code> instance by id. If the calendar identified by the id is not
     * avaliable, returns the default calendar.
     * This method uses the default Locale and TimeZone.
     * @throws java.lang.InstantiationException if the Calendar indicated by <code>id</code> cannot be instantiated
     * @param id calendar id
     * @return a <code>com.ibm.icu util.Calendar</code> instance, never <code>null</code>
     */
    public static com.ibm.icu.util.Calendar getICUInstance(String id) throws InstantiationException {
        if (displayNames.containsKey(id)) {
            // Only known IDs reach the three-argument form. Others skip its debug message and get
            // an ICU Gregorian calendar in the default zone and locale.
            return CalendarFactory.getICUInstance(id, Locale.getDefault(), TimeZone.getDefault());
        } else {
            // just use default Gregorian.
            return com.ibm.icu.util.GregorianCalendar.getInstance();
        }
    }

    /**
     * Create ICU <code>com/ibm/icu/util/Calendar</code> instance by id. If the calendar identified by the id is not
     * available, returns the default calendar.
     * This method will use the given locale and time zone to instantiate the calendar.
     * @throws java.lang.InstantiationException if the Calendar indicated by <code>id</code> cannot be instantiated
     * @param id calendar id
     * @param l <code>Locale</code> to use. must not be <code>null</code>
     * @param tz <code>TimeZone</code> to use. must not be <code>null</code>
     * @return a <code>com.ibm.icu util.Calendar</code> instance
    */
    public static com.ibm.icu.util.Calendar getICUInstance(String id, java.util.Locale l,
                                                                java.util.TimeZone tz) throws InstantiationException {
        if (displayNames.containsKey(id)) {
            // Only the zone ID crosses from java.util to ICU, and a null tz throws here. Zone
            // rules come from ICU's data for that ID, not from the java object.
            com.ibm.icu.util.TimeZone icu_tz = com.ibm.icu.util.TimeZone.getTimeZone(tz.getID());
            // "Java" and "Gregorian" both fall through to the final branch, so each yields an ICU
            // GregorianCalendar.
            if (id.equals(BUDDHIST_CALENDAR)) {
                return new BuddhistCalendar(icu_tz, l);
            } else if (id.equals(ISLAMIC_CALENDAR)) {
                return new IslamicCalendar(icu_tz, l);
            } else if (id.equals(CHINESE_CALENDAR)) {
                return new ChineseCalendar(icu_tz, l);
            } else if (id.equals(HEBREW_CALENDAR)) {
                return new HebrewCalendar(icu_tz, l);
            } else if (id.equals(JAPANESE_CALENDAR)) {
                return new JapaneseCalendar(icu_tz, l);
            } else {
                // last check is for GregorianCalendar
                return new com.ibm.icu.util.GregorianCalendar(icu_tz, l);
            }
        } else {
            // An unknown id ignores l and tz, and the fallback uses the default zone and locale.
            DEBUG.println("CalendarFactory: unrecognized id=" + id,10);
            // just use default Gregorian.
            return com.ibm.icu.util.GregorianCalendar.getInstance();
        }
    }

    /**
     * Returns "Java", which getInstance and getICUInstance both accept.
     */
    public static String getDefaultCalendarID() {
        return DEFAULT_CALENDAR;
    }
}
