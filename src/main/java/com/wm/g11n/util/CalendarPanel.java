package com.wm.g11n.util;

import com.wm.g11n.ui.DEBUG;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Interactive Calendar Panel component
 * <p>
 */
public class CalendarPanel extends JPanel
    implements PropertyChangeListener, ActionListener {

    /**
     * Holds the selection and its zone. setCalendar replaces it, storing the given object without
     * copying, and setLocale replaces it with a copy for the new locale.
     */
    private Calendar m_Calendar;
    private TimeZone m_TimeZone;
    /**
     * True keeps the instant and moves the wall clock when the zone changes. False keeps the wall
     * clock and moves the instant; see setTimeZone.
     */
    private boolean m_Linked = true;
    private boolean allowChangeTZ = true;
    private Locale m_Locale;

    /** currently selected entries. */
    private Vector selected = new Vector();

    /** resource bundle used for labels etc */
    private ResourceBundle m_Res;

    /** All (single) date are to start at midnight */
    public static final int SINGLE_DATE_SELECTION = 0;
    /** All days are to start at midnight. */
    public static final int SINGLE_SELECTION = 0;
    /** Complete date and time must be selected. */
    public static final int SINGLE_DATE_AND_TIME_SELECTION = 4;

    /** Selection mode  */
    private int m_SelectionMode = SINGLE_SELECTION;

    /** panel with interface component for year selection */
    private JYearChooser m_YearChooser;

    /** panel with interface component for month selection */
    private JMonthChooser m_MonthChooser;

    /** panel with interface component for day selection */
    private JDayChooser m_DayChooser;

    /** panel with interface component for time selection */
    private JTimeChooser m_TimeChooser;

    /** TimeZone chooser */
    private JTimeZoneChooser m_TimeZoneChooser;

    /** world icon */
    private ImageIcon m_WorldIcon;
    /** icon for the button launching the time zone chooser */
    private ImageIcon m_EditIcon;

    /** label in main panel to display tiime zone name */
    private JLabel m_tzDisplayLabel;
    /** button in main panel to launch time zone chooser */
    private JButton m_tzSetButton;

    /**
     * The value of the debug flag, taken from <code>DEBUG.VALUE()</code>.
     */
    protected static final boolean debug = DEBUG.VALUE();

    /**
     * Creates a panel for picking a date and, optionally, a time
     * Uses the default locale ({@link java.util.Locale#getDefault} and default {@link java.util.TimeZone}
     * ({@link java.util.TimeZone#getDefault}).
     */
    public CalendarPanel() {
        this(new Date(), Locale.getDefault(), TimeZone.getDefault());
    }

    /**
     * Creates a panel for picking a date
     * The locale used for this date picker is the default locale ({@link java.util.Locale#getDefault})
     * and TimeZone used is the default ({@link java.util.TimeZone#getDefault})
     * @param year the initially selected year 
     * @param month the initially selected month (0 through 11). NOTE: use Calendar constants rather than hard coded values
     * @param day the initally selected day (1 through 31)
     */
    public CalendarPanel(int year, int month, int day) {
        // The fields are read in the default zone, and the panel then shows that instant in its
        // own zone. GregorianCalendar is lenient, so month 12 rolls over to January of year + 1.
        this(new GregorianCalendar(year, month, day).getTime(), Locale.getDefault(), TimeZone.getDefault());
    }

    /**
     * Creates a panel for picking a date.
     * The locale used for this date picker is the default locale ({@link java.util.Locale#getDefault})
     * and TimeZone used is java default ({@link java.util.TimeZone#getDefault})
     * @param year the initially selected year 
     * @param month the initially selected month (0 through 11). NOTE: use Calendar constants rather than hard coded values
     * @param day the initally selected day (1 through 31)
     * @param locale used for formatting text on this panel.
     */
    public CalendarPanel(int year, int month, int day,
                         java.util.Locale locale) {
        this(new GregorianCalendar(year, month, day).getTime(), locale, TimeZone.getDefault());
    }

    /**
     * Creates a panel for picking a date and, optionally, a time.
     * The locale used for this date picker is the default locale ({@link java.util.Locale#getDefault})
     * and TimeZone used is java default ({@link java.util.TimeZone#getDefault})
     * @param d initial selection
     */
    public CalendarPanel(java.util.Date d) {
        this(d, Locale.getDefault(), TimeZone.getDefault());
    }

    /**
     * Creates a panel for picking a date and, optionally, a time.
     * @param d initial selection
     * @param locale used for formatting text on this panel.
     */
    public CalendarPanel(java.util.Date d,
                         java.util.Locale locale) {
        this(d, locale, TimeZone.getDefault());
    }

    public CalendarPanel(java.util.Date d,
                         java.util.Locale locale,
                         java.util.TimeZone timezone) {
        // Built in the requested zone and locale, so field values and week layout follow them from
        // the start.
        m_Calendar = new GregorianCalendar(timezone, locale);

        // get resources and instantiate layout
        m_Res = wmResourceBundleLoader.getBundle("com.wm.g11n.resources.CalendarPanelMessages", locale);

        // try to load up icons.
        URL u;
        // A missing key or resource leaves the icon null, and drawPanel then gives the edit button
        // a text label.
        try {
            m_WorldIcon = null;
            // Resolved through the system class loader, so the path must be on the application
            // class path.
            u = ClassLoader.getSystemResource(m_Res.getString("std_world_icon"));
            if (u != null) {
                m_WorldIcon = new ImageIcon(u);
            }
        } catch (Exception e) { }
        try {
            m_EditIcon = null;
            u = ClassLoader.getSystemResource(m_Res.getString("std_edit_icon"));
            if (u != null) {
                m_EditIcon = new ImageIcon(u);
            }
        } catch (Exception e) { }


        // A null date throws here.
        m_Calendar.setTime(d);
        m_TimeZone = timezone;
        m_Locale = (Locale)locale.clone();

        // setCalendar calls this chooser without a null check, so it must exist before the first
        // drawPanel or setter call.
        m_TimeZoneChooser = new JTimeZoneChooser(m_Locale, m_TimeZone, m_Linked);
        
        // set up component orientation
        this.setComponentOrientation(ComponentOrientation.getOrientation(m_Locale));

        selected = new Vector();

        // The mode is still SINGLE_SELECTION here, which is 0 like SINGLE_DATE_SELECTION, so the
        // date-only size below always replaces this one.
        this.setMaximumSize((Dimension)m_Res.getObject("dateTimeMaxDimension"));
        // there might not be maximum size for particular selection mode, so we'd use the date and time panel dims. if available.
        if (getSelectionMode() == SINGLE_DATE_SELECTION) {
            this.setMaximumSize((Dimension)m_Res.getObject("dateMaxDimension"));
        }    

        // Must run last, because it reads m_Calendar, m_Res, m_Locale and m_EditIcon and creates
        // the choosers that setCalendar updates.
        drawPanel();
    }

    /**
     * Sets the selection mode. The allowable selection modes are
     * <ul>
     * <li> <code> SINGLE_DATE_SELECTION </code> - only date can be selected, and the time is meaningless.
     * <li> <code> SINGLE_DATE_AND_TIME_SELECTION </code> - date and time are selected as one,
     * and they are represented as a <code> java.util.Date </code> object.
     * </ul>
     * @param mode selection mode
     * @throws IllegalArgumentException when selection modes other than the ones noted above are passed in.
     */
    public void setSelectionMode(int mode) {
        Dimension d = null; // used to set our maximum dimensions
        
        // SINGLE_SELECTION is also 0, so it selects date-only mode. Any other value throws before
        // the mode or size changes.
        switch (mode) {
            case SINGLE_DATE_AND_TIME_SELECTION:
                d = (Dimension)m_Res.getObject("dateTimeMaxDimension");
                m_SelectionMode = mode;
                break;
                
            case SINGLE_DATE_SELECTION:
                d = (Dimension)m_Res.getObject("dateMaxDimension");
                m_SelectionMode = mode;
                break;
                
            default:
                // wrong argument
                throw new IllegalArgumentException();
        }

        if (d != null) {
            this.setMaximumSize(d);
        }
        
        // redraw panel with new mode if necessary.
        if (m_Calendar != null) {
            drawPanel();
        }
    }

    /**
     * Returns the selection mode used by this panel
     * @return selection mode
     */
    public int getSelectionMode() {
        return m_SelectionMode;
    }

    /**
     * Changes locale used for text on this panel. 
     * <p>
     * <code> Pre: </code> <code> m_Calendar </code> is properly instantiated.
     * <code> Post: </code> every text used on this panel will be localized for locale.
     *
     * @param locale
     */
    public void setLocale(Locale locale) {
        m_Locale = (Locale)locale.clone();

        if (m_Calendar != null) {
            // Reload what the constructor took from the locale: labels, week layout and zone
            // dialog texts; the selection and its zone are kept.
            m_Res = wmResourceBundleLoader.getBundle("com.wm.g11n.resources.CalendarPanelMessages", m_Locale);
            Calendar cal = new GregorianCalendar(m_Calendar.getTimeZone(), m_Locale);
            cal.setTime(m_Calendar.getTime());
            m_Calendar = cal;
            m_TimeZoneChooser = new JTimeZoneChooser(m_Locale, m_Calendar.getTimeZone(), m_Linked);
            drawPanel();
        }
    }

    /**
     * Interface (re)setter. draws the whole calendar panel as one swing component, using pre-defined set-up objects.
     */
    private void drawPanel() {
        // Every call builds new choosers from m_Calendar. The selection survives a redraw, but
        // settings made on the old day chooser do not.
        this.removeAll();
        this.setLayout(new BorderLayout());

        // set up month & year select panel
        JPanel topselectpanel = new JPanel();
        topselectpanel.setLayout(new GridLayout(1,2));
        m_MonthChooser = new JMonthChooser(m_Calendar.get(Calendar.MONTH), m_Locale);
        m_MonthChooser.addPropertyChangeListener(this);
        topselectpanel.add(m_MonthChooser);
        m_YearChooser = new JYearChooser(m_Calendar.get(Calendar.YEAR), m_Locale);
        m_YearChooser.addPropertyChangeListener(this);
        topselectpanel.add(m_YearChooser);

        // set up day panel
        JPanel daypanel = new JPanel();
        daypanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(m_Res.getString("DatePanel_Title")),
                BorderFactory.createEmptyBorder(5,5,5,5)));
        daypanel.setLayout(new BorderLayout());
        daypanel.setComponentOrientation(ComponentOrientation.getOrientation(m_Locale));
        daypanel.add(topselectpanel, BorderLayout.NORTH);
        m_DayChooser = new JDayChooser(m_Calendar, m_Locale);
        m_DayChooser.addPropertyChangeListener(this);
        daypanel.add(m_DayChooser, BorderLayout.CENTER);
        this.add(daypanel,BorderLayout.SOUTH);

        // time zone panel
        JPanel tzpanel = new JPanel();
        tzpanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(m_Res.getString("CurrentTZPanel_Title")),
                BorderFactory.createEmptyBorder(5,5,5,5)));
        tzpanel.setLayout(new BorderLayout());
        tzpanel.setComponentOrientation(ComponentOrientation.getOrientation(m_Locale));
        m_tzDisplayLabel = new JLabel();
        if (m_EditIcon != null) {
            m_tzSetButton = new JButton(m_EditIcon);
        } else {
            m_tzSetButton = new JButton(m_Res.getString("TZSetButton_Label"));
        }
        // The resource is an Integer key code, narrowed to char for the mnemonic.
        m_tzSetButton.setMnemonic((char)((Integer)m_Res.getObject("TZSetButton_Mnemonic")).intValue());
        m_tzSetButton.setToolTipText(m_Res.getString("TZSetButton_ToolTip"));
        m_tzSetButton.setActionCommand("timezone");
        m_tzSetButton.addActionListener(this);
        // The button's own bound property changes also reach propertyChange, where none of their
        // names are handled.
        m_tzSetButton.addPropertyChangeListener(this);
        tzpanel.add(m_tzDisplayLabel,BorderLayout.CENTER);
        // Read only here, so setAllowChangeTZ takes effect on the next redraw.
        if (allowChangeTZ) tzpanel.add(m_tzSetButton, BorderLayout.EAST);
        
        // time selection control
        m_TimeChooser = new JTimeChooser(m_Calendar.getTime().getTime() +
                                                                 m_Calendar.get(Calendar.ZONE_OFFSET) +
                                                                 m_Calendar.get(Calendar.DST_OFFSET),
                                                                 m_Locale);
        // The time chooser above receives wall-clock milliseconds: the instant plus zone and DST
        // offsets. For example, 12:00 UTC in a +2h zone arrives as 14:00. It is built even in
        // date-only mode because setCalendar always updates it.
        m_TimeChooser.addPropertyChangeListener(this);

        // Only date-and-time mode adds the time and zone panels; date-only mode shows just the day
        // panel.
        if (m_SelectionMode == SINGLE_DATE_AND_TIME_SELECTION) {
            // set up time panel, only if used
            JPanel timepanel = new JPanel();
            JPanel timeholder = new JPanel();
            timeholder.setLayout(new BoxLayout(timeholder, BoxLayout.Y_AXIS));
            timeholder.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder(m_Res.getString("TimePanel_Title")),
                    BorderFactory.createEmptyBorder(5,5,5,5)));
            timeholder.setComponentOrientation(ComponentOrientation.getOrientation(m_Locale));
            timeholder.add(m_TimeChooser);
            timeholder.add(Box.createVerticalGlue()); // used to push content to top of holder
            this.add(timeholder,BorderLayout.CENTER);
            // set up name of time zone
            Object args[] = new Object[] {
                m_Calendar.getTimeZone().getID(),
                m_Calendar.getTimeZone().getDisplayName(m_Locale) };
            // Pattern argument 0 is the zone ID and argument 1 its display name in m_Locale.
            // setCalendar formats the label the same way.
            m_tzDisplayLabel.setText(
                    MessageFormat.format(m_Res.getString("TZName_pattern"), args)
            );
            this.add(tzpanel,BorderLayout.NORTH);
        }

        // Components may change after the panel is already shown, so layout and paint must be
        // requested.
        this.revalidate();
        this.repaint();
    }

    /**
     * Sets the date for the panel
     */
    public void setDate(int year, int month, int day) {
        // The limits come from a fresh GregorianCalendar in the default zone, not from m_Calendar.
        GregorianCalendar gc = new GregorianCalendar();
        
        // check that the given time is valid.
        if (year > gc.getActualMaximum(Calendar.YEAR)) throw new IllegalArgumentException();
        if (year < gc.getActualMinimum(Calendar.YEAR)) throw new IllegalArgumentException();
        
        if (month > gc.getActualMaximum(Calendar.MONTH)) throw new IllegalArgumentException();
        if (month < gc.getActualMinimum(Calendar.MONTH)) throw new IllegalArgumentException();
        
        // Day 1 of the target month gives its true length: month 1 (February) yields 29 in a leap
        // year and 28 otherwise.
        gc.set(year, month, 1);
        if (day > gc.getActualMaximum(Calendar.DATE)) throw new IllegalArgumentException();
        if (day < gc.getActualMinimum(Calendar.DATE)) throw new IllegalArgumentException();
        
        // Only the date fields change; hour, minute and second are kept. A changed clone goes to
        // setCalendar, so the "calendar" event carries distinct old and new values.
        Calendar tempcal = (Calendar)m_Calendar.clone();
        tempcal.set(year, month, day);
        setCalendar(tempcal, true);
    }

    /**
     * Sets the initial selection of the panel
     */
    public void setDate(java.util.Date d) {
        // As in setDate(int, int, int), a changed clone is passed on. A null date throws here.
        Calendar tempcal = (Calendar)m_Calendar.clone();
        tempcal.setTime(d);
        setCalendar(tempcal, true);
    }

    /**
     * Sets the initial selection of the panel
     * @param cal initial selection
     */
    public void setCalendar(Calendar cal) {
        // The caller's object becomes the panel's state without a copy, so later changes to it
        // alter the selection.
        setCalendar(cal, true);
    }

    /**
     * Returns the selected date and/or time as a <code> java.util.Date </code> object
     * @see #setSelectionMode
     * @return date/time in TIMEZONE in a {@link java.util.Date}
     */
    public java.util.Date getSelected() {
        // getTime returns a new Date, so adjusting it below leaves m_Calendar untouched.
        Date d = m_Calendar.getTime();
        // In date-only mode, the time is cleared in the calendar's own zone, giving local midnight.
        if (m_SelectionMode == SINGLE_DATE_SELECTION) {
            // clear time portion.
            d = getSelectedCalendar().getTime();
        }
        return d;
    }

    /**
     * Returns the selected date and/or time as a <code> java.util.Calendar </code> object
     * @see #setSelectionMode
     * @return date/time in TIMEZONE in a {@link java.util.Calendar}
     */
    public Calendar getSelectedCalendar() {
        // Returns a clone so callers cannot alter the panel's state. Time fields are cleared in
        // the calendar's own zone.
        Calendar tempcal = (Calendar)m_Calendar.clone();
        if (m_SelectionMode == SINGLE_DATE_SELECTION) {
            // clear time portion.
            tempcal.set(Calendar.HOUR_OF_DAY, 0);
            tempcal.set(Calendar.MINUTE, 0);
            tempcal.set(Calendar.SECOND, 0);
            tempcal.set(Calendar.MILLISECOND, 0);
        }
        return tempcal;
    }

    /**
     * Returns the time zone for the currently selected date and time.
     * @return time zone to display date and time in.
     */
    public TimeZone getTimeZone() {
        // Returns the zone setCalendar last pushed or the user picked. It can differ from
        // m_TimeZone, which only the constructor sets.
        if (m_TimeZoneChooser == null) {
            return TimeZone.getDefault();
        } else {
            return m_TimeZoneChooser.getTimeZone();
        }
    }

    /**
     * Sets the time zone for the currently selected date and time.
     * @param timezone time zone to display date and time in.
     */
    public void setTimeZone(TimeZone timezone) {
        long change, old;
        if (m_Calendar != null) {
            Calendar tempcal = (Calendar)m_Calendar.clone();
            DEBUG.println("CalendarPanel: " + tempcal.getTimeZone().getID() + " " + tempcal.getTime());

            // Linked keeps the instant and moves the wall clock: 12:00 UTC shows as 14:00 in a +2h
            // zone. Unlinked subtracts the offset change so the wall clock stays: from UTC to +2h
            // the change is +7,200,000 ms, and the instant moves back two hours, still showing
            // 12:00.
            if (m_Linked) {
                // newtime = oldtime.changetz(oldtz, newtz)

                DEBUG.println("CalendarPanel: changing TZ, time change from " + tempcal.getTime());
                tempcal.setTimeZone(timezone);
                DEBUG.println("new time: " + tempcal.getTime());
            } else {
                // newtime = oldtime.changetzoffset(oldtz, newtz)
                DEBUG.println("CalendarPanel: change TZ only");
                // remember last TZ
                old = tempcal.get(Calendar.ZONE_OFFSET) + tempcal.get(Calendar.DST_OFFSET);
                // change TZ
                tempcal.setTimeZone(timezone);
                // compute change in offset due to convert from old to new TZ
                change = (tempcal.get(Calendar.ZONE_OFFSET) + tempcal.get(Calendar.DST_OFFSET)) - old;
                // change time by offset diff.
                tempcal.setTime(new Date(tempcal.getTime().getTime() - change));
            }
            // doprop true pushes the new fields and zone name to every chooser and the label.
            setCalendar(tempcal, true);
        }
    }

    /**
     * respond to events from child components
     *
     * @param event
     */
    public void propertyChange(PropertyChangeEvent event) {
        DEBUG.println("event: " + event.getPropertyName(), 10);
        if (m_Calendar != null) {
            // Work on a clone so m_Calendar is replaced rather than edited, and the "calendar"
            // event carries distinct old and new values. Values for day, month, year and time must
            // be Integers.
            Calendar tempcal = (Calendar)m_Calendar.clone();
            // The day chooser already shows this day, so nothing is pushed back.
            if (event.getPropertyName().equals("day")) {
                // don't need to update child panels, as the user probably set the day while viewing it anyways.
                tempcal.set(Calendar.DAY_OF_MONTH, ((Integer)event.getNewValue()).intValue());
                setCalendar(tempcal, false);
            } else if (event.getPropertyName().equals("month")) {
                int newmonth = ((Integer)event.getNewValue()).intValue();
                int days = tempcal.get(Calendar.DAY_OF_MONTH);
                // Set day 1 before the month so no lenient roll-over occurs, then clamp. A 31
                // moved to February becomes 28 or 29 instead of a date in March.
                tempcal.set(Calendar.DAY_OF_MONTH, 1);
                tempcal.set(Calendar.MONTH, newmonth);
                int daysInMonth = tempcal.getActualMaximum(Calendar.DAY_OF_MONTH);
                if (daysInMonth < days) days = daysInMonth;
                tempcal.set(Calendar.DAY_OF_MONTH, days);
                // With doprop false, the day chooser is told the new month directly here.
                m_DayChooser.setMonth(newmonth);
                setCalendar(tempcal, false);
            } else if (event.getPropertyName().equals("year")) {
                int newyear = ((Integer)event.getNewValue()).intValue();
                int days = tempcal.get(Calendar.DAY_OF_MONTH);
                // The same clamp applies to years: 29 February moved to a non-leap year becomes
                // 28.
                tempcal.set(Calendar.DAY_OF_MONTH, 1);
                tempcal.set(Calendar.YEAR, newyear);
                int daysInMonth = tempcal.getActualMaximum(Calendar.DAY_OF_MONTH);
                if (daysInMonth < days) days = daysInMonth;
                tempcal.set(Calendar.DAY_OF_MONTH, days);
                m_DayChooser.setYear(((Integer)event.getNewValue()).intValue());
                setCalendar(tempcal, false);
            } else if (event.getPropertyName().equals("time")) {
                int newtime = ((Integer)event.getNewValue()).intValue();
                DEBUG.println("CalendarPanel: event: " + tempcal.getTime() + " " + newtime);
                // newtime is milliseconds into the day, so 45,296,000 gives 12 h, 34 min, 56 s.
                // The calendar's milliseconds are left as they were.
                tempcal.set(Calendar.HOUR_OF_DAY, newtime / (60*60*1000) % 24);
                tempcal.set(Calendar.MINUTE, newtime / (60*1000) % 60);
                tempcal.set(Calendar.SECOND, newtime / 1000 % 60);
                setCalendar(tempcal, false);
            } else if (event.getPropertyName().equals("timezoneokay")) {
                // The "okay" events apply a choice; the plain "timezone" and "timezonelink" events
                // below are ignored.
                setTimeZone((TimeZone)event.getNewValue());
            } else if (event.getPropertyName().equals("timezonelinkokay")) {
                setTZChangeLinked(((Boolean)event.getNewValue()).booleanValue());
            } else if (event.getPropertyName().equals("timezone")) {
                // probably from the timezone chooser, so ignore.
            } else if (event.getPropertyName().equals("timezonelink")) {
                // probably from the timezone chooser, so ignore.
            }
        }
    }

    /**
     * Change one of the day panel's background color
     * @param dayNumber - day number between 0 <= n <= 6, 0 being sunday
     * @param color
    */
    public void setDayPanelBackgroundColor(int dayNumber, Color color) {
        // Applies only to the current day chooser. A redraw replaces it with one built from
        // calendar and locale alone.
        m_DayChooser.setBackgroundColor(dayNumber, color);
    }

    /**
     * Change one of the day panel's foreground color
     * @param dayNumber - day number between 0 <= n <= 6, 0 being sunday
     * @param color
    */
    public void setDayPanelForegroundColor(int dayNumber, Color color) {
        m_DayChooser.setForegroundColor(dayNumber, color);
    }

    /**
     * Sets the weekend days for locale-specific coloring
     * @param weekendDays
    */
    public void setWeekendDays(String weekendDays) {
        m_DayChooser.setWeekendDays(weekendDays);
    }

    /**
     * Returns the weekend days for locale-specific coloring
     * @return weekendDays
    */
    public String getWeekendDays() {
        return m_DayChooser.getWeekendDays();
    }

    /**
     * Gets one of the day panel's foreground color
     * @param dayNumber - day number between 0 <= n <= 6, 0 being sunday
     * @return Color
    */
    public Color getDayPanelForegroundColor(int dayNumber) {
        return m_DayChooser.getForegroundColor(dayNumber);
    }

    /**
     * Gets one of the day panel's background color
     * @param dayNumber - day number between 0 <= n <= 6, 0 being sunday
     * @return Color
    */
    public Color getDayPanelBackgroundColor(int dayNumber) {
        return m_DayChooser.getBackgroundColor(dayNumber);
    }

    /**
     * Changes font used on day panel
     * @param theFont
    */
    public void setDayPanelFont(Font theFont) {
        m_DayChooser.setFont(theFont);
    }

    /**
     * Get the font currently being used for the day panel
     * @return font
    */
    public Font getDayPanelFont() {
        return m_DayChooser.getFont();
    }


    /**
     * Internal setter. All interaction with the calendar require passing through
     * this setter.
     *
     * @param c new calendar
     * @param doprop true if child components need to be updated
     */
    private void setCalendar(Calendar c, boolean doprop) {
        Calendar oldcal = m_Calendar;
        m_Calendar = c;
        DEBUG.println("CalendarPanel: setCalendar: " + oldcal.getTime() + " " + m_Calendar.getTime());

        // False when the change came from a child that already shows it.
        if (doprop) {
            // update all child components
            m_YearChooser.setYear(m_Calendar.get(Calendar.YEAR));
            m_MonthChooser.setMonth(m_Calendar.get(Calendar.MONTH));
            m_DayChooser.setYear(m_Calendar.get(Calendar.YEAR));
            m_DayChooser.setMonth(m_Calendar.get(Calendar.MONTH));
            m_DayChooser.setDay(m_Calendar.get(Calendar.DAY_OF_MONTH));

            // Updated even when the time panel is hidden.
            m_TimeChooser.setHour(m_Calendar.get(Calendar.HOUR_OF_DAY));
            m_TimeChooser.setMinute(m_Calendar.get(Calendar.MINUTE));
            m_TimeChooser.setSeconds(m_Calendar.get(Calendar.SECOND));

            // update time zone name & current timezone
            m_TimeZoneChooser.setTimeZone(m_Calendar.getTimeZone());
            Object args[] = new Object[] {
                m_Calendar.getTimeZone().getID(),
                m_Calendar.getTimeZone().getDisplayName(m_Locale) };
            m_tzDisplayLabel.setText(
                    MessageFormat.format(m_Res.getString("TZName_pattern"), args)
            );
        }

        // No event is delivered when oldcal and m_Calendar are the same object, because
        // PropertyChangeSupport skips equal non-null values.
        firePropertyChange("calendar",oldcal,m_Calendar);

    }

    /**
     * Sets whether user is allowed to change time zone.
     * @param yes true if time zone switching is allowed.
     */
    public void setAllowChangeTZ(boolean yes) {
        // Takes effect on the next drawPanel, which runs on setSelectionMode or setLocale.
        allowChangeTZ = yes;
    }

    /**
     * getter for flag indicating how time is transformed when time zone changes
     * @return true if time stays the same when zone changes, false if zone offset changes.
     * @see #setTZChangeLinked
     */
    public boolean getTZChangeLinked() {
        return m_Linked;
    }

    /**
     * Setter for flag indicating whether time is transformed when time zone changes
     * @param yes true if time stays the same when zone changes, false if zone offset changes.
     */
    public void setTZChangeLinked(boolean yes) {
        // Only the flag changes. Nothing is redrawn, and the current time stays until the next
        // setTimeZone.
        if (yes != m_Linked) {
            m_Linked = yes;
        }
    }

    // event handler

    /**
     * handles actions from buttons
     *
     */
    public void actionPerformed(ActionEvent event) {
        if (event.getActionCommand().equals("timezone")) {
            // set up time zone dialog.
            if (m_TimeZoneChooser == null) {
                // time zone chooser for optional use
                m_TimeZoneChooser = new JTimeZoneChooser(
                        m_Locale, m_Calendar.getTimeZone(), m_Linked);
                m_TimeZoneChooser.addPropertyChangeListener(this);
            }

            // DEFAULT_OPTION (-1) in the message-type slot equals PLAIN_MESSAGE, so the pane shows
            // no icon.
            JOptionPane pane = new JOptionPane(
                    m_TimeZoneChooser,
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.OK_CANCEL_OPTION);
            pane.setLocale(m_Locale);
            pane.setComponentOrientation(ComponentOrientation.getOrientation(m_Locale));
            JDialog dialog = pane.createDialog(this, m_Res.getString("TimeZone_Panel_Title"));
            dialog.setLocale(m_Locale);
            dialog.setComponentOrientation(ComponentOrientation.getOrientation(m_Locale));
            // Modal, so this blocks until the dialog closes.
            dialog.show();
            // Closing the window leaves the value null, which is handled like Cancel.
            Integer value = (Integer)pane.getValue();
            if (value != null && value.equals(new Integer(JOptionPane.OK_OPTION))) {
                DEBUG.println(m_Linked + " -> " + m_TimeZoneChooser.getLinked());
                DEBUG.println(m_TimeZone.getID() + " -> " + m_TimeZoneChooser.getTimeZone().getID());
                // Set linking first, because setTimeZone reads m_Linked to decide how the time
                // moves.
                setTZChangeLinked(m_TimeZoneChooser.getLinked());
                setTimeZone(m_TimeZoneChooser.getTimeZone());
            }

        }
    }

}
