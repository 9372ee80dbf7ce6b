package com.wm.g11n.util;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/**
 * Day selector: a month grid of day buttons under the short weekday names, starting on the
 * calendar's first day of the week. Weekend day names are shown in red.
 * A click by the user fires the bound property <code>"day"</code> with Integer values 1 through 31;
 * the setters fire nothing.
 */
public class JDayChooser extends JPanel implements ActionListener {

    /** Holds the shown year, month and day; a copy of the calendar given. */
    private Calendar m_Calendar;
    private JToggleButton[] m_Days;
    private JLabel[] m_Names;
    private ButtonGroup m_Group = new ButtonGroup();
    /** colors by day of the week, 0 being Sunday */
    private Color[] m_Background = new Color[7];
    private Color[] m_Foreground = new Color[7];
    /** weekend days as digits, 0 being Sunday */
    private String m_WeekendDays = "06";

    /**
     * @param cal its year, month, day and first day of the week are shown
     * @param locale used for the weekday names
     */
    public JDayChooser(Calendar cal, Locale locale) {
        m_Calendar = (Calendar)cal.clone();
        setLayout(new GridLayout(0, 7));
        setComponentOrientation(ComponentOrientation.getOrientation(locale));
        String[] names = new DateFormatSymbols(locale).getShortWeekdays();
        JLabel[] labels = new JLabel[7];
        for (int i = 0; i < 7; i++) {
            labels[i] = new JLabel(names[i + Calendar.SUNDAY], SwingConstants.CENTER);
        }
        JToggleButton[] days = new JToggleButton[31];
        for (int i = 0; i < 31; i++) {
            days[i] = new JToggleButton(Integer.toString(i + 1));
            days[i].setMargin(new Insets(0, 0, 0, 0));
            days[i].addActionListener(this);
            m_Group.add(days[i]);
        }
        for (int i = 0; i < 7; i++) {
            m_Background[i] = days[0].getBackground();
            m_Foreground[i] = days[0].getForeground();
        }
        m_Names = labels;
        m_Days = days;
        layoutDays();
    }

    /** Rebuilds the grid for the shown month and selects the shown day. */
    private void layoutDays() {
        removeAll();
        int first = m_Calendar.getFirstDayOfWeek();
        for (int i = 0; i < 7; i++) {
            int dow = (first - Calendar.SUNDAY + i) % 7;
            m_Names[dow].setForeground(m_WeekendDays.indexOf(Character.forDigit(dow, 10)) >= 0
                    ? Color.red : m_Foreground[dow]);
            add(m_Names[dow]);
        }
        Calendar c = (Calendar)m_Calendar.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        int lead = (c.get(Calendar.DAY_OF_WEEK) - first + 7) % 7;
        int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < 6 * 7; i++) {
            int day = i - lead + 1;
            if (day < 1 || day > max) {
                add(new JLabel());
            } else {
                int dow = (c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day - 1) % 7;
                m_Days[day - 1].setBackground(m_Background[dow]);
                m_Days[day - 1].setForeground(m_Foreground[dow]);
                add(m_Days[day - 1]);
            }
        }
        m_Days[m_Calendar.get(Calendar.DAY_OF_MONTH) - 1].setSelected(true);
        revalidate();
        repaint();
    }

    /** Shows a day of the shown month. */
    public void setDay(int day) {
        m_Calendar.set(Calendar.DAY_OF_MONTH, day);
        layoutDays();
    }

    /** Shows a month of the shown year; the day is cut to the month's last day. */
    public void setMonth(int month) {
        setField(Calendar.MONTH, month);
    }

    /** Shows a year; the day is cut to the month's last day. */
    public void setYear(int year) {
        setField(Calendar.YEAR, year);
    }

    private void setField(int field, int value) {
        int day = m_Calendar.get(Calendar.DAY_OF_MONTH);
        m_Calendar.set(Calendar.DAY_OF_MONTH, 1);
        m_Calendar.set(field, value);
        m_Calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, m_Calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        layoutDays();
    }

    /** @param dayNumber 0 through 6, 0 being Sunday */
    public void setBackgroundColor(int dayNumber, Color color) {
        m_Background[dayNumber] = color;
        layoutDays();
    }

    public Color getBackgroundColor(int dayNumber) {
        return m_Background[dayNumber];
    }

    /** @param dayNumber 0 through 6, 0 being Sunday */
    public void setForegroundColor(int dayNumber, Color color) {
        m_Foreground[dayNumber] = color;
        layoutDays();
    }

    public Color getForegroundColor(int dayNumber) {
        return m_Foreground[dayNumber];
    }

    /** @param weekendDays the weekend days as digits 0 through 6, 0 being Sunday, e.g. "06" */
    public void setWeekendDays(String weekendDays) {
        m_WeekendDays = weekendDays;
        layoutDays();
    }

    public String getWeekendDays() {
        return m_WeekendDays;
    }

    /** Sets the font of the panel, its day names and its day buttons. */
    public void setFont(Font font) {
        super.setFont(font);
        // null while the superclass constructor installs the look and feel's font
        if (m_Days != null) {
            for (int i = 0; i < m_Days.length; i++) {
                m_Days[i].setFont(font);
            }
            for (int i = 0; i < m_Names.length; i++) {
                m_Names[i].setFont(font);
            }
        }
    }

    public void actionPerformed(ActionEvent event) {
        int old = m_Calendar.get(Calendar.DAY_OF_MONTH);
        int day = Integer.parseInt(event.getActionCommand());
        m_Calendar.set(Calendar.DAY_OF_MONTH, day);
        firePropertyChange("day", Integer.valueOf(old), Integer.valueOf(day));
    }
}
