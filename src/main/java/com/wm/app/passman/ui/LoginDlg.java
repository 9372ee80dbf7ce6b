package com.wm.app.passman.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Password prompt dialog. After it closes, the caller checks wasAccepted() and only then reads
 * getPassword().
 */
public class LoginDlg extends JDialog {
  protected static final String MSG_BUNDLE_NAME = "com.wm.app.passman.resources.PassManMsgBundle";
  /**
   * Loaded once, when the class is initialized. If the bundle is missing, the class cannot be
   * initialized at all.
   */
  protected static final ResourceBundle MSG_BUNDLE = ResourceBundle.getBundle(MSG_BUNDLE_NAME);

  protected static final String ID_PREFIX =  "BAP.0003.";
  protected static final String DEFAULT_TITLE_MSG_ID = ID_PREFIX + "00017";
  protected static final String DEFAULT_MPW_PROMPT_MSG_ID = ID_PREFIX + "00018";
  protected static final String OK_BUTTON_TITLE_MSG_ID = ID_PREFIX + "00019";
  protected static final String CANCEL_BUTTON_TITLE_MSG_ID = ID_PREFIX + "00020";

  // width, in columns, of the password field
  protected static final int PW_FIELD_LEN = 20;

  /**
   * close() compares action commands against these two values, so every button and window-close
   * path must use one of them.
   */
  protected String ACTION_CANCEL = "action.cancel";
  protected String ACTION_LOGIN = "action.login";

  private JPasswordField passwordTextField = null;
  protected String title = null;
  protected String prompt = null;
  /**
   * Stays false until close() runs.
   */
  private boolean accepted;

  /**
   * Schedules the component to receive
   * the focus but doesn't wait for that
   * to happen.
   * Note that this is only intended to work
   * for components within active frames.
   */
  public static void requestDelayedFocus(final Component c) {
    if (c != null) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          try {
            // This runs on the event dispatch thread after pending events, so the dialog can be
            // realized first. The thread is blocked for the 100 ms, and an interrupt only cuts the
            // wait short.
            Thread.sleep(100);
          } catch (InterruptedException ie) {
          }
          c.requestFocus();
        }
      });
    }
  }

  /**
   * Creates new login dialog, using the packaged
   * default title and prompt.
   * @param parent a parent frame, or null
   * @param modal true if this is a modal dialog
   */
  public LoginDlg(java.awt.Frame parent, boolean modal) {
    this(parent, modal, null);
  }


  /**
   * Creates new login dialog, using the packaged
   * default prompt.
   * @param parent a parent frame, or null
   * @param modal true if this is a modal dialog
   * @param inTitle the title of the dialog
   */
  public LoginDlg(java.awt.Frame parent, boolean modal, String inTitle) {
    this(parent, modal, inTitle, null);
  }


  /**
   * Creates new login dialog, supplying
   * the title and prompt
   * @param parent a parent frame, or null
   * @param modal true if this is a modal dialog
   * @param inTitle the title of the dialog, or null to use the default
   * @param inPrompt the text of the prompt, or null to use the default
   */
  public LoginDlg(java.awt.Frame parent, boolean modal, String inTitle,
    String inPrompt) {

    super(parent, modal);

    // Title and prompt must be set before initComponents(), because the labels and the splash
    // paint() read them.
    title = (inTitle == null)
      ? MSG_BUNDLE.getString(DEFAULT_TITLE_MSG_ID)
      : inTitle;

    prompt = (inPrompt == null)
      ? MSG_BUNDLE.getString(DEFAULT_MPW_PROMPT_MSG_ID)
      : inPrompt;

    initComponents();
    // pack() comes before centerWindow(), which needs the real width and height. Before pack()
    // both are zero.
    pack();
    centerWindow();
  }


  /**
   * Whether or not the dialog was accepted
   * so the caller must check
   * @return true if the dialog was accepted, false
   * if the cancel button was pressed
   */
  public boolean wasAccepted() { return accepted; }


  /**
   * Gets the password from the dialog
   * @return the password typed in the dialog
   */
  public char[] getPassword() {
    // JPasswordField returns a new array on each call, so the caller can clear it after use.
    return passwordTextField.getPassword();
  }


  protected void centerWindow() {
    // see if we can center this
    Rectangle screen = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
    Point center = new Point((int)screen.getCenterX(), (int)screen.getCenterY());
    // Example: on a 1920x1080 screen a 400x300 dialog goes to (760, 390).
    Point newLocation = new Point(center.x - getWidth() / 2, center.y - getHeight() / 2);

    // The dialog is moved only if it fits entirely on screen. Otherwise the default location
    // stays.
    if (screen.contains(newLocation.x, newLocation.y, getWidth(), getHeight())) {
      setLocation(newLocation);
    }
  }


  protected void initComponents() {
    Container contents = getContentPane();
    contents.setLayout(new BorderLayout());

    setTitle(title);
    setResizable(false);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent event) {
        // Closing the window counts as Cancel.
        close(ACTION_CANCEL);
      }
    });
    getAccessibleContext().setAccessibleDescription("login dialog");

    // splash image with the title drawn over it
    JLabel splashLabel = new JLabel() {
      public void paint(Graphics g) {
        super.paint(g);

        Font lf = new Font("SansSerif", Font.BOLD, 16);
        g.setFont(lf);

        FontMetrics metrics = this.getFontMetrics(lf);
        Rectangle2D textBounds = metrics.getStringBounds(title, g);
        // Right-aligns the title 10 px from the edge and 20 px above the bottom. It is clamped to
        // 0 when the title is wider than the label.
        int x = getWidth() - 10 - (int)textBounds.getWidth();
        int y = getHeight() - 20 - (int)textBounds.getHeight();
        x = Math.max(0, x);
        y = Math.max(0, y);

        g.setColor(new Color(175, 175, 175));
        // The text is drawn twice, grey and then blue offset by (-1, -1), which gives a shadow.
        g.drawString(title, x, y);
        g.setColor(new Color(12, 63, 129));
        g.drawString(title, x - 1, y - 1);
      } // paint
    };

    // The path is relative to the process working directory.
    splashLabel.setIcon(new ImageIcon("resources" + File.separator + "splash.jpg"));
    splashLabel.setHorizontalAlignment(SwingConstants.CENTER);
    splashLabel.setHorizontalTextPosition(SwingConstants.CENTER);
    contents.add(splashLabel, BorderLayout.NORTH);

    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());

    JLabel passwordLabel = new JLabel();
    passwordLabel.setText(prompt);
    GridBagConstraints gbc = null;
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(11, 12, 0, 0);
    panel.add(passwordLabel, gbc);

    passwordTextField = new JPasswordField(PW_FIELD_LEN);
    passwordTextField.setEchoChar('\u2022');
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 1.0;
    gbc.insets = new Insets(11, 7, 0, 11);
    panel.add(passwordTextField, gbc);

    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

    JButton loginButton = new JButton();
    loginButton.setText(MSG_BUNDLE.getString(OK_BUTTON_TITLE_MSG_ID));
    loginButton.setActionCommand(ACTION_LOGIN);
    loginButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        close(event);
      }
    });
    buttonPanel.add(loginButton);
    buttonPanel.add(Box.createRigidArea(new Dimension(5, 0)));

    JButton cancelButton = new JButton();
    cancelButton.setText(MSG_BUNDLE.getString(CANCEL_BUTTON_TITLE_MSG_ID));
    cancelButton.setActionCommand(ACTION_CANCEL);
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        close(event);
      }
    });
    buttonPanel.add(cancelButton);
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    // Rows 1 and 2 are empty, so GridBagLayout gives them no height and the buttons sit directly
    // under the field.
    gbc.gridy = 3;
    gbc.gridwidth = 2;
    gbc.insets = new Insets(17, 12, 11, 11);
    panel.add(buttonPanel, gbc);

    contents.add(panel, BorderLayout.CENTER);

    // Pressing Enter triggers the OK button.
    getRootPane().setDefaultButton(loginButton);

    // all button sizes need to be equalized
    JButton[] buttons = { loginButton, cancelButton };
    equalizeButtonSizes(buttons);

    // and we want focus on the password field
    requestDelayedFocus(passwordTextField);
  } // initComponents


  /**
   * Equalizes the sizes of the supplied buttons.
   * @param buttons the buttons to equalize
   */
  protected void equalizeButtonSizes(JButton[] buttons) {
    Dimension maxSize = new Dimension(0, 0);
    // The first button's font and border are used for all buttons, so the array must be non-empty.
    // Example: text widths of 20 and 40 with side insets of 14 each give a width of 68 for both
    // buttons.
    FontMetrics metrics = buttons[0].getFontMetrics(buttons[0].getFont());
    Graphics gfx = getGraphics();

    for (int i = 0; i < buttons.length; i++) {
      Rectangle2D textBounds = metrics.getStringBounds(buttons[i].getText(), gfx);
      maxSize.width = Math.max(maxSize.width, (int)textBounds.getWidth());
      maxSize.height = Math.max(maxSize.height, (int)textBounds.getHeight());
    }
    Insets insets = buttons[0].getBorder().getBorderInsets(buttons[0]);
    maxSize.width += insets.left + insets.right;
    maxSize.height += insets.top + insets.bottom;

    for (int i = 0; i < buttons.length; i++) {
      // Maximum size is set as well, because BoxLayout can stretch a component up to its maximum
      // size.
      buttons[i].setPreferredSize(maxSize);
      buttons[i].setMaximumSize(maxSize);
    }
  }


  protected void close(Object actionCommand) {
    String action = null;
    // Accepts either an ActionEvent or a command string. A null argument throws
    // NullPointerException at toString().
    if (actionCommand instanceof ActionEvent) {
      action = ((ActionEvent)actionCommand).getActionCommand();
    }
    else {
      action = actionCommand.toString();
    }

    // Any command other than cancel counts as accepted.
    accepted = true;
    if (action.equals(ACTION_CANCEL)) {
      accepted = false;
    }
    else if (action.equals(ACTION_LOGIN)) {
    }
    setVisible(false);
    // The password field object survives dispose(), so getPassword() still works once a modal show
    // returns.
    dispose();
  }


  /**
   * Test driver
   */
  public static void main(String[] args) {
    // Stays hidden and serves only as the owner of the modal dialog.
    JFrame frame = new JFrame() {
      public Dimension getPreferredSize() { return new Dimension(300, 300); }
    };
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.pack();

    frame.setVisible(false);
    LoginDlg dialog = new LoginDlg(frame, true, "Test title", "Enter");
    dialog.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent event) {
        frame.dispose();
      }
      public void windowClosed(WindowEvent event) {
        frame.dispose();
      }
    });

    dialog.pack();
    dialog.setVisible(true);

    String msg = (dialog.wasAccepted())
      ? "password: " + new String(dialog.getPassword())
      : "cancelled, no password!";
    System.out.println(msg);
  }

}
