/*
 * Drives a Swing CalendarPanel by building it and walking its component tree. It switches
 * selection modes, spins the year chooser, calls the setters, relabels for a locale and runs the
 * modal time-zone dialog. Each test runs with the default zone set to Europe/Berlin and the
 * default locale set to US; berlin sets them and restore undoes them, so labels and dates don't
 * depend on the host. Children are found with the depth-first all helper, and day reads the
 * selected day from the toggled button in the JDayChooser. The dialog tests click the zone button
 * on the event thread and poll from the test thread until the dialog shows.
 */
package com.wm.g11n.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CalendarPanelTest {

    private static final TimeZone BERLIN = TimeZone.getTimeZone("Europe/Berlin");
    private TimeZone oldZone;
    private Locale oldLocale;

    /**
     * Saves the JVM-wide defaults before replacing them; panels built without an explicit zone or
     * locale show these defaults, and the zone-label check in dateAndTimeModeAndYearEvent relies
     * on that.
     */
    @Before
    public void berlin() {
        oldZone = TimeZone.getDefault();
        oldLocale = Locale.getDefault();
        TimeZone.setDefault(BERLIN);
        Locale.setDefault(Locale.US);
    }

    @After
    public void restore() {
        // Runs even after a failed test, because the defaults are global to the JVM and would
        // otherwise leak into later test classes.
        TimeZone.setDefault(oldZone);
        Locale.setDefault(oldLocale);
    }

    /**
     * Clicks the panel's zone button on the event thread (the modal dialog holds it until closed,
     * then afterClose runs) and returns the dialog once it shows.
     */
    private static JDialog openZoneDialog(CalendarPanel p, Runnable afterClose) throws InterruptedException {
        // doClick on the event thread blocks inside the modal dialog until it closes, so
        // afterClose runs only after that; the test thread therefore must not wait on this task.
        SwingUtilities.invokeLater(() -> {
            for (JButton b : all(p, JButton.class)) {
                if ("timezone".equals(b.getActionCommand())) b.doClick();
            }
            afterClose.run();
        });
        JDialog dialog = null;
        // Polls up to 100 times at 100 ms, about 10 seconds, for any showing JDialog; if none
        // appears, null is returned and the caller's first use of it fails.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) dialog = (JDialog) w;
            }
        }
        return dialog;
    }

    /** Every component of the given class under c, depth first. */
    private static <T> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        // getComponents returns direct children only, hence the recursion; a match that is itself
        // a container is still searched, so nested matches are found too.
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) found.add(type.cast(child));
            if (child instanceof Container) found.addAll(all((Container) child, type));
        }
        return found;
    }

    private static String day(CalendarPanel p) {
        // Searches the first JDayChooser and returns the text of the first selected button under
        // it, or null when none is selected.
        for (AbstractButton b : all(all(p, JDayChooser.class).get(0), AbstractButton.class)) {
            if (b.isSelected()) return b.getText();
        }
        return null;
    }

    @Test
    public void dateAndTimeModeAndYearEvent() {
        CalendarPanel p = new CalendarPanel(2024, Calendar.FEBRUARY, 29);
        p.setSelectionMode(CalendarPanel.SINGLE_DATE_AND_TIME_SELECTION);
        // 29 February exists because 2024 is a leap year.
        assertEquals("2024-02-29", String.format("%tF", p.getSelectedCalendar()));
        assertEquals(1, all(p, JTimeChooser.class).size());
        List<String> labels = new ArrayList<>();
        for (JLabel l : all(p, JLabel.class)) labels.add(l.getText());
        assertTrue(labels.toString(), labels.contains("Europe/Berlin (Central European Standard Time)"));

        List<Object> fired = new ArrayList<>();
        p.addPropertyChangeListener("calendar", e -> fired.add(e.getNewValue()));
        // the user spins the year chooser to 2023
        all(all(p, JYearChooser.class).get(0), JSpinner.class).get(0).setValue(2023);
        assertEquals("2023-02-28", String.format("%tF", p.getSelectedCalendar()));
        assertEquals("28", day(p));
        // The year change fires exactly one calendar event, so the children's own changes must not
        // add more.
        assertEquals(1, fired.size());
    }

    @Test
    public void modeSwitchKeepsOnlyThatModesPanels() {
        CalendarPanel p = new CalendarPanel(2024, Calendar.FEBRUARY, 29);
        // The date-only mode holds one child and the date-and-time mode holds three; switching
        // back must remove the extra two.
        assertEquals(1, p.getComponentCount());
        p.setSelectionMode(CalendarPanel.SINGLE_DATE_AND_TIME_SELECTION);
        assertEquals(3, p.getComponentCount());
        p.setSelectionMode(CalendarPanel.SINGLE_DATE_SELECTION);
        assertEquals(1, p.getComponentCount());
    }

    @Test
    public void dateOnlySelectionIsLocalMidnight() {
        // The 00:30 time is dropped, so a date-only selection gives midnight of the same day in
        // the Berlin default zone.
        CalendarPanel p = new CalendarPanel(new GregorianCalendar(2024, Calendar.JANUARY, 10, 0, 30).getTime());
        assertEquals(new GregorianCalendar(2024, Calendar.JANUARY, 10).getTime(), p.getSelected());
    }

    @Test
    public void settersFireNoChildEvents() {
        CalendarPanel p = new CalendarPanel(2024, Calendar.FEBRUARY, 29);
        p.setSelectionMode(CalendarPanel.SINGLE_DATE_AND_TIME_SELECTION);
        List<Object> fired = new ArrayList<>();
        p.addPropertyChangeListener("calendar", e -> fired.add(e.getNewValue()));
        // one "calendar" event with the new date; a child event would add more
        p.setDate(2023, Calendar.FEBRUARY, 10);
        assertEquals(1, fired.size());
        assertEquals("2023-02-10", String.format("%tF", (Calendar) fired.get(0)));
        assertEquals("2023-02-10", String.format("%tF", p.getSelectedCalendar()));
        // the day grid follows to another month
        p.setDate(2024, Calendar.MARCH, 31);
        // 31 March exists, so the grid moves to March and selects 31 with no clamping.
        assertEquals("31", day(p));
        p.setDate(new GregorianCalendar(2025, Calendar.MAY, 5).getTime());
        // Three setDate calls, including the Date overload, give exactly three events.
        assertEquals(3, fired.size());
        assertEquals("2025-05-05", String.format("%tF", (Calendar) fired.get(2)));
    }

    @Test
    public void setLocaleRelabelsThePanel() throws Exception {
        CalendarPanel p = new CalendarPanel(2024, Calendar.FEBRUARY, 29);
        p.setSelectionMode(CalendarPanel.SINGLE_DATE_AND_TIME_SELECTION);
        p.setLocale(Locale.FRANCE);
        List<String> titles = new ArrayList<>();
        // Section titles are a TitledBorder used as the outside part of a CompoundBorder on a
        // JPanel; only those titles are collected.
        for (JPanel panel : all(p, JPanel.class)) {
            if (panel.getBorder() instanceof CompoundBorder && ((CompoundBorder) panel.getBorder()).getOutsideBorder() instanceof TitledBorder)
                titles.add(((TitledBorder) ((CompoundBorder) panel.getBorder()).getOutsideBorder()).getTitle());
        }
        assertTrue(titles.toString(), titles.containsAll(Arrays.asList("Date :", "Heure :", "Fuseau horaire actuel :")));
        // French weeks start on Monday
        assertEquals(Calendar.MONDAY, p.getSelectedCalendar().getFirstDayOfWeek());
        assertEquals("2024-02-29", String.format("%tF", p.getSelectedCalendar()));
        // the zone dialog's chooser speaks French too
        JDialog d = openZoneDialog(p, () -> {});
        String[] tip = new String[1];
        // invokeAndWait still runs while the modal dialog is open, because the dialog's loop keeps
        // pumping events, so its components can be read and the pane answered on the event thread.
        SwingUtilities.invokeAndWait(() -> {
            JOptionPane pane = all(d.getContentPane(), JOptionPane.class).get(0);
            tip[0] = all(pane, JTimeZoneChooser.class).get(0).getToolTipText();
            // Setting a value on the JOptionPane closes its dialog, which ends the blocking
            // doClick.
            pane.setValue(JOptionPane.CANCEL_OPTION);
        });
        assertEquals("Selection du fuseau horaire", tip[0]);
    }

    @Test
    public void frenchZoneDialogTitleAndOk() throws Exception {
        // The locale here is language-only; the dialog title checked below is still expected to
        // read "Time Zone".
        CalendarPanel p = new CalendarPanel(new GregorianCalendar(2024, Calendar.JANUARY, 10, 12, 0).getTime(), Locale.FRENCH, BERLIN);
        p.setSelectionMode(CalendarPanel.SINGLE_DATE_AND_TIME_SELECTION);
        java.util.Date before = p.getSelected();
        CountDownLatch closed = new CountDownLatch(1);
        // The latch counts down once the blocking doClick returns, that is, after the dialog has
        // closed.
        JDialog d = openZoneDialog(p, closed::countDown);
        String[] title = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            title[0] = d.getTitle();
            JOptionPane pane = all(d.getContentPane(), JOptionPane.class).get(0);
            // Picks the zone ID in the dialog's first combo box and then answers OK, which applies
            // the zone to the panel.
            all(pane, JComboBox.class).get(0).setSelectedItem("America/New_York");
            pane.setValue(JOptionPane.OK_OPTION);
        });
        // OK is handled on the event thread, so the test waits for the dialog to close before it
        // reads the panel.
        assertTrue(closed.await(10, TimeUnit.SECONDS));
        assertEquals("Time Zone", title[0]);
        assertEquals("America/New_York", p.getTimeZone().getID());
        // linked by default: the instant stays
        assertEquals(before, p.getSelected());
    }
}
