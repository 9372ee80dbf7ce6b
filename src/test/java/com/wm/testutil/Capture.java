/*
 * Swaps System.out and System.err for in-memory UTF-8 streams while a body runs, restores the old
 * streams in a finally block, and returns both captured texts. out and err call run and keep one
 * of the two results.
 */
package com.wm.testutil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/** Runs a piece of code with System.out and System.err captured. */
public final class Capture {

    /**
     * Unlike Runnable, run may throw checked exceptions, so tests can pass lambdas that call main
     * methods directly.
     */
    public interface Body {
        void run() throws Exception;
    }

    /** What the body printed: [0] standard output, [1] standard error. */
    public static String[] run(Body body) throws Exception {
        PrintStream oldOut = System.out, oldErr = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream(), err = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        System.setErr(new PrintStream(err, true, "UTF-8"));
        try {
            body.run();
        } finally {
            System.setOut(oldOut);
            System.setErr(oldErr);
        }
        return new String[] { out.toString(StandardCharsets.UTF_8), err.toString(StandardCharsets.UTF_8) };
    }

    public static String out(Body body) throws Exception {
        return run(body)[0];
    }

    public static String err(Body body) throws Exception {
        return run(body)[1];
    }
}
