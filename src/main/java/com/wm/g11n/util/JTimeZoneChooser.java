package com.wm.g11n.util;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Time zone selector: a drop-down list of the zone IDs and a check box for whether a change of
 * zone converts the time (keeps the instant) or keeps the clock time. The choice is read with
 * <code>getTimeZone</code> and <code>getLinked</code>; no event is fired.
 */
public class JTimeZoneChooser extends JPanel implements ActionListener {

    private JComboBox m_Zones = new JComboBox();
    private JCheckBox m_Linked;
    private TimeZone m_TimeZone;
    /** true while setTimeZone changes the list, so the change is not taken as a pick */
    private boolean m_Setting;

    /**
     * @param locale used for the texts
     * @param timezone the selected zone
     * @param linked true to convert the time on a change of zone
     */
    public JTimeZoneChooser(Locale locale, TimeZone timezone, boolean linked) {
        ResourceBundle res = wmResourceBundleLoader.getBundle("com.wm.g11n.resources.CalendarPanelMessages", locale);
        setLayout(new BorderLayout());
        setComponentOrientation(ComponentOrientation.getOrientation(locale));
        setToolTipText(res.getString("TimeZone_Panel_Tip"));
        String[] ids = TimeZone.getAvailableIDs();
        Arrays.sort(ids);
        for (int i = 0; i < ids.length; i++) {
            m_Zones.addItem(ids[i]);
        }
        setTimeZone(timezone);
        m_Zones.addActionListener(this);
        m_Linked = new JCheckBox(res.getString("TZLinked_Label"), linked);
        add(m_Zones, BorderLayout.NORTH);
        add(m_Linked, BorderLayout.SOUTH);
    }

    /** Selects a zone; an ID not in the list is added to it. */
    public void setTimeZone(TimeZone timezone) {
        m_Setting = true;
        try {
            m_TimeZone = timezone;
            m_Zones.setSelectedItem(timezone.getID());
            if (!timezone.getID().equals(m_Zones.getSelectedItem())) {
                m_Zones.addItem(timezone.getID());
                m_Zones.setSelectedItem(timezone.getID());
            }
        } finally {
            m_Setting = false;
        }
    }

    public TimeZone getTimeZone() {
        return m_TimeZone;
    }

    /** @return true if a change of zone converts the time, false if it keeps the clock time */
    public boolean getLinked() {
        return m_Linked.isSelected();
    }

    public void actionPerformed(ActionEvent event) {
        if (!m_Setting && m_Zones.getSelectedItem() != null) {
            m_TimeZone = TimeZone.getTimeZone((String)m_Zones.getSelectedItem());
        }
    }
}
