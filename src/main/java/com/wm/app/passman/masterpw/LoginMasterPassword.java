package com.wm.app.passman.masterpw;

import com.wm.app.passman.ui.LoginDlg;
import com.wm.passman.masterpw.MasterPasswordException;
import com.wm.util.io.Console;
import com.wm.util.security.WmSecureString;

import java.awt.Dimension;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.JFrame;

/**
 * Extension of BaseMasterPassword - prompts for password
 * via dialog or console.
 * Never saves password.
 */
public class LoginMasterPassword
    extends BaseMasterPassword
{
    // Message bundle for this class:
    // (We want the message keys to be absolute and not relative, so make sure
    // prefix ends in period.)
    protected static final String MSG_BUNDLE_NAME ="com.wm.app.passman.resources.PassManMsgBundle";
    protected static final ResourceBundle MSG_BUNDLE = ResourceBundle.getBundle( MSG_BUNDLE_NAME );
    protected static final String ID_PREFIX                 = "BAP.0003."; // For this exception
    protected static final String DEFAULT_TITLE_MSG_ID      = ID_PREFIX+"00017";
    protected static final String DEFAULT_MPW_PROMPT_MSG_ID = ID_PREFIX+"00018";
    protected static final String SHORT_MPW_PROMPT_MSG_ID   = ID_PREFIX+"00021";

    // Default password dialog window title
    private String DEFAULT_GUI_TITLE =
        MSG_BUNDLE.getString( DEFAULT_TITLE_MSG_ID );

    // Default password console title
    private String DEFAULT_CONSOLE_TITLE =
        new StringBuffer()
            .append("\n\n")
            .append( MSG_BUNDLE.getString( DEFAULT_MPW_PROMPT_MSG_ID) )
            .append("\n\n")
            .toString();

    // Default password dialog prompt
    private String DEFAULT_PROMPT =
        MSG_BUNDLE.getString( SHORT_MPW_PROMPT_MSG_ID);

    // Flag indicating whether to use GUI for login prompt or not
    private boolean _useGUI = true; // default is to pop a screen

    // Holds the dialog title
    private String _title = null;

    // Holds the dialog prompt
    private String _prompt = null;


    /**
     * Sets whether to use GUI to get password.
     *
     * @param useGUI <code>true</code> to use GUI and <code>false</code>
     * to use command line.
     */
    public void setUseGUI(String useGUI) {
        _useGUI = new Boolean(useGUI);
    }


    /**
     * Sets the title for password dialog or console.
     *
     * @param inTitle - Title for password dialog/command line.
     */
    public void setTitle(String inTitle) {
        if (inTitle != null) {
            _title = inTitle;
        }
    }


    /**
     * Sets the prompt for password dialog or console.
     *
     * @param inPrompt - Prompt for password dialog or command line.
     */
    public void setPrompt(String inPrompt) {
        if (inPrompt != null) {
            _prompt = inPrompt;
        }
    }


    /**
     * Prompts user to get master password.
     *
     * @return the current master password.
     */
    public WmSecureString retrieve() throws MasterPasswordException
    {
        if (_mpw == null) {
            /* Control how we get the user-originated
             * master password:
             * If the setUseGUI is true, then the interface will be a GUI Dialog;
             * if it is false, then it will be the console.
             */
            if (_useGUI) {
                _mpw = masterFromGui();
            } else {
                _mpw = masterFromConsole();
            } // end if
        } // end if

         // Return a copy of master password
        return new WmSecureString(_mpw);
    } // end method retrieve()


    /**
     * Prompts user for password via GUI dialog.
     *
     * @return the current master password.
     */
    protected synchronized WmSecureString masterFromGui() {

        // ok, use a dialog with a hidden owner frame:
        JFrame frame = new JFrame(){
            public Dimension getPreferredSize() {
                return new Dimension( 200, 100);
            }
        };
        frame.pack();
        frame.setVisible(false);

        String title = _title==null?DEFAULT_GUI_TITLE:_title;
        String prompt= _prompt==null?DEFAULT_PROMPT:_prompt;
        LoginDlg dialog =
            new  LoginDlg(frame,true,title,prompt);

        dialog.pack();
        dialog.toFront();
        dialog.setVisible(true);

        WmSecureString returnStr = dialog.wasAccepted()
                                    ? new WmSecureString ( dialog.getPassword() )
                                    : new WmSecureString( "" );

        // Release the hidden owner frame.
        frame.dispose();

        return returnStr;

    }  // end method masterFromGui()


    /**
     * Prompts user for password via console.
     *
     * @return the current master password, or null if reading failed.
     */
    protected synchronized WmSecureString masterFromConsole() {

        WmSecureString returnStr = null;

        String title = _title==null?DEFAULT_CONSOLE_TITLE:_title;
        String prompt= _prompt==null?DEFAULT_PROMPT:_prompt;

        try {
            Console c = Console.get( Console.NO_ECHO );
            returnStr = c.readLine(prompt, title);
        } catch (IOException ioe) {
            returnStr = null;
        } // end catch

        return returnStr;
    } // end method masterFromConsole()


    /**
     * Sets the new master password.
     *
     * @param inPw - new master password.
     */
    public void store(WmSecureString inPw) throws MasterPasswordException {
        _mpw = new WmSecureString (inPw);
    }


    /**
     * Resets master password to default.
     */
    public void reset() throws MasterPasswordException {
        _mpw = new WmSecureString(DEFAULT);
    }


    /**
     * Command line test entry point: prompts for a password via dialog,
     * then via console, and prints the results.
     * System.exit is called so that the process ends even though
     * GUI threads were started.
     */
    public static void main(String[] args) {

        String prompt = "Test prompt";
        String title = "Test Title";
        
        // Puts up the GUI dialog
        testGui(prompt, title);
        
        // Reads from the console
        testConsole(prompt, title);
        
        System.out.println("program ends");
        System.exit(0);
        
    } // end method main()



    /**
     * In tests, it will display a GUI dialog,
     * then return the user input:
     */
    private static void testGui( String inPrompt, String inTitle ) {

        LoginMasterPassword lmp = new LoginMasterPassword();
        
        lmp.setPrompt(inPrompt);
        lmp.setTitle(inTitle);
        lmp.setUseGUI("true"); // true means interface will be GUI
        
        retrieveMaster( lmp, "dialog" );

    } // end method testGui()
 
    
    
    /**
     * In tests, this reads the password from the console;
     * it yields null if the console cannot be read.
     */
    private static void testConsole( String inPrompt, String inTitle ) {

        LoginMasterPassword lmp = new LoginMasterPassword();
        lmp.setPrompt(inPrompt);
        lmp.setTitle(inTitle);
        lmp.setUseGUI("false");
        
        retrieveMaster( lmp, "console" );
    } // end method testConsole()


    /**
     * Test a password retrieval from a user.
     */
    private static void retrieveMaster (LoginMasterPassword inLmp, String inSource) {

        WmSecureString secPw = null;

        try {

            System.out.println("retrieve password from "+inSource);
            secPw = inLmp.retrieve();

        } catch (Exception e) {

            System.out.println(
                new StringBuffer()
                    .append("login master.retrieve threw this:  type(")
                    .append(e.getClass().getName())
                    .append("), msg(")
                    .append(e.getMessage())
                    .append(")")
                    .toString());
        }
        
        System.out.println(inSource+" password: "+secPw);
    } // end method retrieveMaster()


} // end class LoginMasterPassword
