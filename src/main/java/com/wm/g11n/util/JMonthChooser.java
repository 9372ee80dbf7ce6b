package com.wm.g11n.util;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.time.Month;
import java.time.format.TextStyle;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Month selector: a drop-down list of the month names of a locale.
 * A pick by the user fires the bound property <code>"month"</code> with Integer values 0 through 11;
 * <code>setMonth</code> fires nothing.
 */
public class JMonthChooser extends JPanel implements ActionListener {

    private JComboBox m_Months = new JComboBox();
    private int m_Month;
    /** true while a setter changes the list, so the change is not reported as a pick */
    private boolean m_Setting;

    /**
     * @param month the selected month (0 through 11)
     * @param locale used for the month names
     */
    public JMonthChooser(int month, Locale locale) {
        setLayout(new BorderLayout());
        setComponentOrientation(ComponentOrientation.getOrientation(locale));
        for (int i = 0; i < 12; i++) {
            m_Months.addItem(Month.of(i + 1).getDisplayName(TextStyle.FULL_STANDALONE, locale));
        }
        setMonth(month);
        m_Months.addActionListener(this);
        add(m_Months, BorderLayout.CENTER);
    }

    /**
     * Selects a month without firing an event.
     * @param month 0 through 11
     */
    public void setMonth(int month) {
        m_Setting = true;
        try {
            m_Month = month;
            m_Months.setSelectedIndex(month);
        } finally {
            m_Setting = false;
        }
    }

    public void actionPerformed(ActionEvent event) {
        if (m_Setting || m_Months.getSelectedIndex() < 0) {
            return;
        }
        int old = m_Month;
        m_Month = m_Months.getSelectedIndex();
        firePropertyChange("month", Integer.valueOf(old), Integer.valueOf(m_Month));
    }
}
