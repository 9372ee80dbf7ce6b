/*
 * Drives LoginDlg on screen through DialogDriver. Its main, run in a child JVM, prints the typed
 * password or a cancel message. A dialog built in process takes its default title and label from
 * the message bundle, accepts on Enter, and reports not accepted when its window is closed.
 */
package com.wm.app.passman.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import javax.swing.JLabel;
import org.junit.Test;

/** Screen tests: they need a display (xvfb-run). */
public class LoginDlgTest {

    @Test
    public void mainPrintsTypedPasswordOrCancel() throws Exception {
        String nl = System.lineSeparator();
        assertEquals("password: s3cret" + nl,
                DialogDriver.java("", DialogDriver.class.getName(), LoginDlg.class.getName(), "s3cret"));
        assertEquals("cancelled, no password!" + nl,
                DialogDriver.java("", DialogDriver.class.getName(), LoginDlg.class.getName(), DialogDriver.CANCEL));
    }

    /**
     * Searches the component tree depth first for a JLabel with exactly this text, recursing into
     * any component that is a container but not such a label.
     */
    private static boolean hasLabel(Container c, String text) {
        for (Component x : c.getComponents()) {
            if (x instanceof JLabel && text.equals(((JLabel) x).getText())
                    || x instanceof Container && hasLabel((Container) x, text)) {
                return true;
            }
        }
        return false;
    }

    @Test(timeout = 30000)
    public void enterAcceptsClosingCancelsAndDefaultsComeFromBundle() throws Exception {
        LoginDlg d = new LoginDlg(null, true, null, null);
        assertEquals(new com.wm.app.passman.resources.PassManMsgBundle().getString("BAP.0003.00017"), d.getTitle());
        assertTrue(hasLabel(d.getContentPane(), "Enter master password used for password encryption"));
        // DialogDriver's thread waits for this dialog to show, then types "ab c" and presses
        // Enter; the space stays part of the password.
        DialogDriver.answer("ab c\n");
        d.setVisible(true);
        assertTrue(d.wasAccepted());
        assertArrayEquals("ab c".toCharArray(), d.getPassword());

        LoginDlg closed = new LoginDlg(null, true, "T");
        // Closing the window, with no button pressed, must leave the dialog not accepted.
        DialogDriver.answer(DialogDriver.CLOSE);
        closed.setVisible(true);
        assertFalse(closed.wasAccepted());
    }
}
