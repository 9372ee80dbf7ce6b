/*
 * Tests LoginMasterPassword in child JVMs and in process. Its main asks first through the login
 * dialog, answered by DialogDriver, and then on the console, reading standard input. Without a
 * display the dialog path yields null and the console path an empty string. Cancelling the dialog
 * gives an empty master that a later call returns without showing a new dialog.
 */
package com.wm.app.passman.masterpw;

import static org.junit.Assert.assertEquals;

import com.wm.app.passman.ui.DialogDriver;
import org.junit.Test;

/** Screen tests: they need a display (xvfb-run). */
public class LoginMasterPasswordTest {

    private static final String NL = System.lineSeparator();

    @Test
    public void mainAsksDialogThenConsole() throws Exception {
        // DialogDriver is the child's main class; it answers the dialog with "d1alog" and then
        // starts LoginMasterPassword, whose console read gets "cons0le" from stdin.
        String out = DialogDriver.java("cons0le\n", DialogDriver.class.getName(),
                LoginMasterPassword.class.getName(), "d1alog");
        assertEquals("retrieve password from dialog" + NL + "dialog password: d1alog" + NL
                + "retrieve password from console" + NL + "Test prompt" + NL
                + "console password: cons0le" + NL + "program ends" + NL, out);
    }

    @Test
    public void noDisplayAndNoLineGiveNullAndEmpty() throws Exception {
        // Headless mode makes the dialog throw HeadlessException. The stdin text has no line end,
        // so the console read gives an empty password and no newline follows the prompt.
        String out = DialogDriver.java("abc", "-Djava.awt.headless=true", LoginMasterPassword.class.getName());
        assertEquals("retrieve password from dialog" + NL
                + "login master.retrieve threw this:  type(java.awt.HeadlessException), msg(null)" + NL
                + "dialog password: null" + NL
                + "retrieve password from console" + NL + "Test prompt"
                + "console password: " + NL + "program ends" + NL, out);
    }

    @Test(timeout = 30000)
    public void cancelGivesEmptyPasswordAndIsKept() throws Exception {
        LoginMasterPassword lmp = new LoginMasterPassword();
        DialogDriver.answer(DialogDriver.CANCEL);
        assertEquals("", lmp.retrieve().toString());
        // no second dialog: the answer is kept in memory
        assertEquals("", lmp.retrieve().toString());
    }
}
