package com.wm.app.passman.ui;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JPasswordField;

/** Test helper: answers the next LoginDlg boxes from another thread, through the event queue. */
public final class DialogDriver {

    /** Answer that clicks Cancel. */
    public static final String CANCEL = "(cancel)";
    /** Answer that closes the window. */
    public static final String CLOSE = "(close)";

    /**
     * Answers the next dialogs in turn: types the text into the password field and clicks OK
     * (or presses Enter if the text ends in a newline), or clicks Cancel / closes the window.
     */
    public static void answer(String... answers) {
        Thread t = new Thread(() -> {
            try {
                Window last = null;
                for (String a : answers) {
                    last = next(last);
                    reply(last, a);
                }
            } catch (InterruptedException e) {
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private static Window next(Window previous) throws InterruptedException {
        while (true) {
            for (Window w : Window.getWindows()) {
                if (w instanceof LoginDlg && w != previous && w.isShowing()) {
                    // the dialog gives the field the focus itself; typing needs it
                    JPasswordField f = find(w, JPasswordField.class);
                    for (int i = 0; i < 100 && !f.isFocusOwner(); i++) {
                        Thread.sleep(50);
                    }
                    return w;
                }
            }
            Thread.sleep(50);
        }
    }

    private static void reply(Window d, String a) {
        EventQueue q = Toolkit.getDefaultToolkit().getSystemEventQueue();
        if (a.equals(CLOSE)) {
            q.postEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
            return;
        }
        JButton ok = null, cancel = null;
        for (JButton b : findAll(d, JButton.class)) {
            if (b.getActionCommand().equals("action.login")) {
                ok = b;
            } else {
                cancel = b;
            }
        }
        if (a.equals(CANCEL)) {
            EventQueue.invokeLater(cancel::doClick);
            return;
        }
        JPasswordField f = find(d, JPasswordField.class);
        String text = a.endsWith("\n") ? a.substring(0, a.length() - 1) : a;
        for (char c : text.toCharArray()) {
            q.postEvent(new KeyEvent(f, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
        }
        if (a.endsWith("\n")) {
            q.postEvent(key(f, KeyEvent.KEY_PRESSED));
            q.postEvent(key(f, KeyEvent.KEY_RELEASED));
        } else {
            EventQueue.invokeLater(ok::doClick);
        }
    }

    private static AWTEvent key(Component f, int id) {
        return new KeyEvent(f, id, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n');
    }

    private static <T> T find(Container c, Class<T> type) {
        return findAll(c, type).get(0);
    }

    private static <T> List<T> findAll(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component x : c.getComponents()) {
            if (type.isInstance(x)) {
                found.add(type.cast(x));
            } else if (x instanceof Container) {
                found.addAll(findAll((Container) x, type));
            }
        }
        return found;
    }

    /** Child JVM entry: DialogDriver MAIN-CLASS ANSWER...; runs MAIN-CLASS's main with the answers. */
    public static void main(String[] args) throws Exception {
        answer(Arrays.copyOfRange(args, 1, args.length));
        Class.forName(args[0]).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
    }

    /** Runs java with these arguments (no terminal, stdin from the text) and gives its stdout. */
    public static String java(String stdin, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>();
        if (new File("/usr/bin/setsid").exists()) {
            cmd.add("/usr/bin/setsid");
        }
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        try (OutputStream os = p.getOutputStream()) {
            os.write(stdin.getBytes(StandardCharsets.UTF_8));
        }
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        return out;
    }
}
