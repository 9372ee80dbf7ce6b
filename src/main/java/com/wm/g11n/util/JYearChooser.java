package com.wm.g11n.util;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.util.Locale;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Year selector: a spinner over the year number.
 * A change by the user fires the bound property <code>"year"</code> with Integer values;
 * <code>setYear</code> fires nothing.
 */
public class JYearChooser extends JPanel implements ChangeListener {

    private JSpinner m_Spinner;
    private int m_Year;
    /** true while a setter changes the spinner, so the change is not reported as a pick */
    private boolean m_Setting;

    /**
     * @param year the selected year
     * @param locale used for the orientation
     */
    public JYearChooser(int year, Locale locale) {
        setLayout(new BorderLayout());
        setComponentOrientation(ComponentOrientation.getOrientation(locale));
        m_Year = year;
        m_Spinner = new JSpinner(new SpinnerNumberModel(year, 1, 9999, 1));
        // no grouping separator in a year
        m_Spinner.setEditor(new JSpinner.NumberEditor(m_Spinner, "#"));
        m_Spinner.addChangeListener(this);
        add(m_Spinner, BorderLayout.CENTER);
    }

    /**
     * Selects a year without firing an event.
     */
    public void setYear(int year) {
        m_Setting = true;
        try {
            m_Year = year;
            m_Spinner.setValue(Integer.valueOf(year));
        } finally {
            m_Setting = false;
        }
    }

    public void stateChanged(ChangeEvent event) {
        if (m_Setting) {
            return;
        }
        int old = m_Year;
        m_Year = ((Number)m_Spinner.getValue()).intValue();
        firePropertyChange("year", Integer.valueOf(old), Integer.valueOf(m_Year));
    }
}
