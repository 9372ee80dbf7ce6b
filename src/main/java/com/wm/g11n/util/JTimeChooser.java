package com.wm.g11n.util;

import java.awt.ComponentOrientation;
import java.awt.FlowLayout;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Time of day selector: spinners for hour, minute and second.
 * A change by the user fires the bound property <code>"time"</code> with Integer values, the
 * milliseconds into the day; the setters fire nothing.
 */
public class JTimeChooser extends JPanel implements ChangeListener {

    private static final int DAY = 24 * 60 * 60 * 1000;

    private JSpinner m_Hour = spinner(23);
    private JSpinner m_Minute = spinner(59);
    private JSpinner m_Seconds = spinner(59);
    /** true while a setter changes a spinner, so the change is not reported as a pick */
    private boolean m_Setting;
    /** milliseconds into the day, as last set or fired */
    private int m_Time;

    /**
     * @param time milliseconds whose time of day is shown: the part after the last whole day
     * @param locale used for the orientation
     */
    public JTimeChooser(long time, Locale locale) {
        setLayout(new FlowLayout(FlowLayout.LEADING));
        setComponentOrientation(ComponentOrientation.getOrientation(locale));
        int t = (int)Math.floorMod(time, (long)DAY);
        setHour(t / (60*60*1000));
        setMinute(t / (60*1000) % 60);
        setSeconds(t / 1000 % 60);
        add(m_Hour);
        add(new JLabel(":"));
        add(m_Minute);
        add(new JLabel(":"));
        add(m_Seconds);
    }

    private JSpinner spinner(int max) {
        JSpinner s = new JSpinner(new SpinnerNumberModel(0, 0, max, 1));
        s.setEditor(new JSpinner.NumberEditor(s, "00"));
        s.addChangeListener(this);
        return s;
    }

    public void setHour(int hour) {
        set(m_Hour, hour);
    }

    public void setMinute(int minute) {
        set(m_Minute, minute);
    }

    public void setSeconds(int seconds) {
        set(m_Seconds, seconds);
    }

    private void set(JSpinner s, int value) {
        m_Setting = true;
        try {
            s.setValue(Integer.valueOf(value));
            m_Time = getTime();
        } finally {
            m_Setting = false;
        }
    }

    /** milliseconds into the day shown by the spinners */
    private int getTime() {
        return ((value(m_Hour) * 60 + value(m_Minute)) * 60 + value(m_Seconds)) * 1000;
    }

    private static int value(JSpinner s) {
        return ((Number)s.getValue()).intValue();
    }

    public void stateChanged(ChangeEvent event) {
        if (m_Setting) {
            return;
        }
        int old = m_Time;
        m_Time = getTime();
        firePropertyChange("time", Integer.valueOf(old), Integer.valueOf(m_Time));
    }
}
